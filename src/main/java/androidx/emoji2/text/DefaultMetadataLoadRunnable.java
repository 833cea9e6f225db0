/*
 * Loads emoji metadata through the default font-provider configuration on an executor the caller
 * supplies, and reports the result to the caller's callback. run() builds the configuration,
 * points its loading at that executor, then starts the load with a wrapping callback that passes
 * the result on before shutting the executor down. Every outcome ends in a shutdown: a loaded
 * repo, a reported failure or a thrown error. So the executor serves this one load only.
 */
package androidx.emoji2.text;

import app.lesson.QuestionStore;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * QuestionStore's load task, run on its executor. It loads the emoji metadata through the default
 * font-provider configuration and hands the answer on to the store's callback, then shuts the
 * executor down. It sits in this package because the configuration's metadata loader is reachable
 * only here.
 */
public final class DefaultMetadataLoadRunnable implements Runnable {
    public final QuestionStore store;
    public final EmojiCompat.MetadataRepoLoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public DefaultMetadataLoadRunnable(QuestionStore store, EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
        this.store = store;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            // The default font-provider configuration, or null when no provider is installed.
            FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(store.context);
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            // Set before the loader is fetched so that the font fetch uses this executor.
            config.setLoadingExecutor(executor);
            config.getMetadataRepoLoader().load(new EmojiCompat.MetadataRepoLoaderCallback() {
                @Override
                public void onLoaded(MetadataRepo metadataRepo) {
                    callback.onLoaded(metadataRepo);
                    executor.shutdown();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    callback.onFailed(throwable);
                    executor.shutdown();
                }
            });
        } catch (Throwable throwable) {
            // A null configuration, or anything that create or load throws, goes to the same
            // onFailed as an asynchronous failure.
            callback.onFailed(throwable);
            executor.shutdown();
        }
    }
}
