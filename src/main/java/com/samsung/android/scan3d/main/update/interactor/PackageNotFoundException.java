/*
 * An unchecked exception the interactor throws when neither an installed nor a latest version code
 * is known for a package.
 */
package com.samsung.android.scan3d.main.update.interactor;

public class PackageNotFoundException extends IllegalStateException {

    public PackageNotFoundException() {
    }

    public PackageNotFoundException(String s) {
        super(s);
    }

    public PackageNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public PackageNotFoundException(Throwable cause) {
        super(cause);
    }

}
