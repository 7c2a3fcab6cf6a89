/*
 * One sensor sample: its type code, timestamp, value array and value count.
 */
package com.arcsoft.libarc3dmodeling.parameters;

public class ARC_DC3DM_SensorData {
    public int m_i32SensorType;
    public double m_dbTimeStamp;
    public double[] m_pdbValue;
    public int m_i32ValueSize;
}
