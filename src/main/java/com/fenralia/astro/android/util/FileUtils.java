/*
 * Keeps the user profile as a JSON file inside an "adviser" folder under the app's private files
 * directory. getRootDir creates that folder when it is missing, and getDir creates named
 * subfolders beneath it. loadUserInfo and saveUserInfo both find the profile file through
 * getRootDir. Loading parses the file with Gson and then replaces the estimation ids with the full
 * list from resources; saving writes the object back pretty-printed. Read, parse and write
 * failures are logged rather than thrown.
 */
package com.fenralia.astro.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.widget.EstimationListHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    private static final String CLASS_NAME = FileUtils.class.getSimpleName();

    public static final String USER_INFO_JSON = "userInfo.json";
    private static final String ROOT_DIR = "adviser";

    public static File getRootDir(Context context) {
        File f = new File(context.getFilesDir(), ROOT_DIR);
        // A failed mkdirs is only logged and the File is still returned, so later reads or writes
        // inside it fail there instead.
        if (!f.exists() && !f.mkdirs()) {
            Log.d("App", "failed to create directory: " + f.getAbsolutePath());
        }

        return f;
    }

    public static File getDir(String dirName, Context context) {
        // The root folder is created first, so dirName always resolves one level below it.
        File f = new File(getRootDir(context), dirName);
        if (!f.exists() && !f.mkdirs()) {
            Log.d("App", "failed to create directory: " + f.getAbsolutePath());
        }

        return f;
    }

    /**
     * Returns null when the file does not exist, is empty or can't be read or parsed, so callers
     * must handle a missing profile.
     */
    public static UserInfo loadUserInfo(Context context) {
        UserInfo result = null;
        Resources resources = context.getResources();
        final File userInfoJson = new File(getRootDir(context), USER_INFO_JSON);
        if (userInfoJson.exists()) {
            // try-with-resources closes the reader even when parsing throws.
            try (FileReader input = new FileReader(userInfoJson)) {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(input);
                result = gson.fromJson(reader, UserInfo.class);

                // fill in the estimation ids from resources
                if (result != null) {
                    // Any estimation ids stored in the JSON are discarded and replaced with every
                    // id from resources on each load.
                    result.setEstimationIds(new EstimationListHelper(resources).getAllEstimationIds());
                }
            } catch (IOException | JsonParseException e) {
                Log.e(CLASS_NAME, "Could not read UserInfo from " + userInfoJson.getAbsolutePath(), e);
            }
        }

        return result;
    }

    /**
     * Overwrites the whole file each time. Returns false only when opening or writing fails; the
     * cause is logged.
     */
    public static boolean saveUserInfo(UserInfo userInfo, Context context) {
        final File userInfoFile = new File(getRootDir(context), USER_INFO_JSON);
        try (FileWriter writer = new FileWriter(userInfoFile)) {
            // Pretty printing only changes whitespace, and loadUserInfo reads either layout.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(userInfo, writer);
        } catch (IOException | JsonParseException e) {
            Log.e(CLASS_NAME, "Could not save UserInfo to file " + userInfoFile.getAbsolutePath(), e);
            return false;
        }

        return true;
    }
}
