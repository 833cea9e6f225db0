/*
 * Lets a Robolectric test replace chosen asset files with in-memory bytes while every other asset
 * still comes from the app. A test fills the shared files map, directly or through put and course.
 * CourseMainActivity then gives MainActivity a Resources spy whose getAssets returns an
 * AssetManager spy that looks each opened path up in that map.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Files a test writes in place of the sample course's assets; the app reads them as it reads its own. */
final class TestAssets {
    /**
     * Keyed by the exact path passed to AssetManager.open; static, so entries stay for every later
     * lookup in the same run.
     */
    static final Map<String, byte[]> files = new HashMap<>();

    static void put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of the real asset manager that serves the written files and the app's others. */
    static AssetManager serving(AssetManager real) {
        AssetManager assets = spy(real);
        try {
            // The lookup runs on each open call, not when the stub is made, so paths put after the
            // activity exists are still served.
            doAnswer(call -> {
                byte[] data = files.get((String) call.getArgument(0));
                return data != null ? new ByteArrayInputStream(data) : call.callRealMethod();
            }).when(assets).open(anyString());
        } catch (IOException e) {
            // Stubbing calls assets.open, which declares IOException, so the checked exception is
            // rethrown unchecked.
            throw new AssertionError(e);
        }
        return assets;
    }

    /** MainActivity reads its course through getResources().getAssets(). */
    public static class CourseMainActivity extends MainActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every caller gets the same spy and the same stubbed asset
            // manager.
            if (resources == null) {
                Resources real = super.getResources();
                resources = spy(real);
                doReturn(serving(real.getAssets())).when(resources).getAssets();
            }
            return resources;
        }
    }

    /** A course file: title, subtitle, two integers, then each entry as the app reads them. */
    static byte[] course(String title, String subtitle, String... entries) throws IOException {
        // writeUTF writes a two-byte length then the modified UTF-8 bytes, and writeInt writes
        // four big-endian bytes: course("A", "B") is 3 + 3 + 4 + 4 = 14 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(title);
        out.writeUTF(subtitle);
        out.writeInt(1);
        out.writeInt(0);
        for (String entry : entries) out.writeUTF(entry);
        return bytes.toByteArray();
    }
}
