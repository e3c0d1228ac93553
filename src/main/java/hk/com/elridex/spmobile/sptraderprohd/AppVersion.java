/*
 * Parses the fixed version string once, when the class loads, into a numeric version and an
 * integer build number.
 */
package hk.com.elridex.spmobile.sptraderprohd;

public class AppVersion {
	
	public static double versionNumber;
	public static int buildNumber;
	
	static{
		
		String version = "11.8.70";
		int lastIndex = version.lastIndexOf(".");
		if(lastIndex != -1){
			String lv_version = version.substring(0, lastIndex);
			// With "11.8.70", lastIndex is 4, giving "11.8" and "70".
			String lv_build = version.substring(lastIndex + 1, 7);
			AppVersion.versionNumber = Double.valueOf(lv_version);
			AppVersion.buildNumber = Integer.valueOf(lv_build); 
		}
		
	}
	

}
