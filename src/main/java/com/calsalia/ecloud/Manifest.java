package com.calsalia.ecloud;

/**
 * Container for receiving some constant
 */
public final class Manifest {

	/**
	 * Define the permission list for application
	 */
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.calsalia.ecloud.temp.permission.MIPUSH_RECEIVE";
		public static final String JPUSH_MESSAGE = "com.calsalia.ecloud.temp.permission.JPUSH_MESSAGE";
		public static final String C2D_MESSAGE = "com.calsalia.ecloud.temp.permission.C2D_MESSAGE";
	}

}
