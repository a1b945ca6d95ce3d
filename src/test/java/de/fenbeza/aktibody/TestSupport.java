package de.fenbeza.aktibody;

import androidx.core.content.FileProvider;

import com.example.android.trivialdrivesample.util.IabHelper;

import de.fenbeza.aktibody.util.DBHandler;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application, but the app's static fields live on: the shared
 * database instance and FileProvider's cached roots would still point at the previous test's files.
 */
public class TestSupport {

    public static void reset() throws Exception {
        Field instance = DBHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field openCounter = DBHandler.class.getDeclaredField("openCounter");
        openCounter.setAccessible(true);
        openCounter.set(null, 0);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        IabHelper.clearPurchasesForTest();
    }
}
