/*
 * Keeps key/value settings in a properties file under the user's home directory. The constructor
 * creates the file and any missing parent directories if it does not exist, then loads it once
 * into memory. Reads come from memory, and each write rewrites the whole file. Errors are printed,
 * not thrown, which can leave the settings empty.
 */
package nl.quarara.gaf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class UserSettings {
	
	Properties prop = new Properties();
	String urlProperties;

	FileInputStream fips;
	File file;

    public UserSettings(String fileName) {
	
		// For a fileName of "app/settings.properties" the path is the home directory followed by
		// "/app/settings.properties".
		urlProperties = System.getProperty("user.home")+"/"+fileName;
        try {

        	file = new File(urlProperties);
        	if(!file.exists()){
        	file.getParentFile().mkdirs();
        	file.createNewFile();
        	}

            if (fips == null) {
	            fips = new FileInputStream(file);
            }
                
            prop.load(fips);
            fips.close();
        } catch (Exception e) {
		    e.printStackTrace();
        }
    }

    public String getUserPropertie(String key) {
	
        try {
            return prop.getProperty(key);
        } catch (Exception e) {
		    e.printStackTrace();
        }
	    return null;
    }

    public void setUserPropertie(String  key, String value) {
        try {

			// Opening the stream truncates the file; each call opens it, writes the full property
			// set to it and closes it.
			FileOutputStream fops = new FileOutputStream(file);

            prop.setProperty(key, value);
            prop.store(fops, "");
            fops.close();
        } catch (Exception er) {
        	er.printStackTrace();
        }
	
    }

}
