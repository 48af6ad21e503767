/*
 * Only joins strings with the platform separator; nothing is created or checked. With ml.home
 * /srv/ml on Unix, model m1 gives /srv/ml/models/m1/data and /srv/ml/models/m1/model.
 */
package com.norvatia.ml.wrapper.conf;

import java.io.File;

/**
 * All files live under one home folder, the system property ml.home (default the working
 * folder): resources/ for shipped data and models/&lt;modelID&gt;/data|model for what a job writes.
 */
public class MLFiles {

	private static String getHomePath() {
		// Read on every call, so setting the property later moves every path.
		return System.getProperty("ml.home", System.getProperty("user.dir"));
	}

	public static String getResourceDirPath() {
		return getHomePath() + File.separator + "resources";
	}

	private static String getModelFolderPath(String modelID) {
		return getHomePath() + File.separator + "models" + File.separator + modelID;
	}

	public static String getModelDataFolderPath(String modelID) {
		return getModelFolderPath(modelID) + File.separator + "data";
	}

	public static String getModelModelFolderPath(String modelID) {
		return getModelFolderPath(modelID) + File.separator + "model";
	}
}
