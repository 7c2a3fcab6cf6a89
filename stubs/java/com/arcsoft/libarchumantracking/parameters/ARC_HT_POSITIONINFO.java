package com.arcsoft.libarchumantracking.parameters;

// Stand-in for the ArcSoft human tracking transform points; only named in the wrapper's signatures.
public class ARC_HT_POSITIONINFO {
}
