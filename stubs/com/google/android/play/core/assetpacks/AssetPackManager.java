/*
 * Unlike Play Core, which downloads through Google Play, this copies packs from a local folder, so
 * a pack counts as installed once its copied assets folder exists.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play asset delivery, Google Play's download service. Packs are served from
 * PACK_ROOT/NAME/src/main/assets, PACK_ROOT being the system property "assetpacks.root" (the
 * working directory by default); fetch copies a pack into the app's storage, reporting DOWNLOADING
 * and then COMPLETED to the registered listeners on the main thread.
 */
public class AssetPackManager {
    final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    private static File source(String pack) {
        return new File(System.getProperty("assetpacks.root", "."), pack + "/src/main/assets");
    }

    private File installed(String pack) {
        return new File(context.getFilesDir(), "assetpacks/" + pack + "/assets");
    }

    private static long size(File dir) {
        long total = 0;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            total += f.isDirectory() ? size(f) : f.length();
        }
        return total;
    }

    public AssetPackLocation getPackLocation(String pack) {
        File assets = installed(pack);
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packs) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String pack : packs) {
            long total = size(source(pack));
            states.put(pack, getPackLocation(pack) != null
                    ? new AssetPackState(AssetPackStatus.COMPLETED, total, total)
                    : new AssetPackState(AssetPackStatus.NOT_INSTALLED, 0, total));
        }
        Task<AssetPackStates> task = new Task<>();
        task.setResult(new AssetPackStates(states));
        return task;
    }

    public Task<AssetPackStates> fetch(List<String> packs) {
        Task<AssetPackStates> task = new Task<>();
        // The whole copy, with every listener call, runs on the main thread inside this posted
        // task, not in the background as in Play Core.
        main.post(() -> {
            Map<String, AssetPackState> states = new HashMap<>();
            try {
                for (String pack : packs) {
                    states.put(pack, download(pack));
                }
                task.setResult(new AssetPackStates(states));
            } catch (IOException e) {
                task.setException(e);
            }
        });
        return task;
    }

    private AssetPackState download(String pack) throws IOException {
        File from = source(pack);
        long total = size(from);
        if (getPackLocation(pack) == null) {
            if (total == 0) {
                report(new AssetPackState(AssetPackStatus.FAILED, 0, 0));
                throw new IOException("No asset pack " + pack + " at " + from.getAbsolutePath());
            }
            File part = new File(installed(pack).getPath() + ".part");
            report(new AssetPackState(AssetPackStatus.DOWNLOADING, 0, total));
            copy(from, part, new long[]{0}, total);
            Files.move(part.toPath(), installed(pack).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AssetPackState done = new AssetPackState(AssetPackStatus.COMPLETED, total, total);
        report(done);
        return done;
    }

    private void copy(File from, File to, long[] copied, long total) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                copy(f, target, copied, total);
            } else {
                Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                copied[0] += f.length();
                report(new AssetPackState(AssetPackStatus.DOWNLOADING, copied[0], total));
            }
        }
    }

    private void report(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Nothing waits for Wi-Fi here, so there is nothing to confirm. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        // Play Core shows a dialog and reports the user's choice; here no dialog appears and the
        // result is RESULT_OK at once.
        Task<Integer> task = new Task<>();
        task.setResult(Activity.RESULT_OK);
        return task;
    }
}
