package com.callalin.returners.global;

/** Fake R class for </manifest> */
public final class Manifest
{
    /**
     * Mirrors the generated Manifest.permission class so code can name the C2D_MESSAGE permission
     * as a constant.
     */
    static public final class permission
	{
	    static public final String C2D_MESSAGE = "com.callalin.returners.global.permission.C2D_MESSAGE";
	}
}
