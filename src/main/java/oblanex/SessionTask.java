/*
 * get() picks its work from kind and mode. With kind 0 it reads a session Bundle against a
 * SessionStore: mode 1 applies it to the store and mode 0 only reports whether it would be
 * accepted. Any other kind resolves injected providers and constructs one component per mode. The
 * array constructor sets up filterStackTrace, which reuses mode as the trace-length limit and
 * first as the filter list. Several constructors put their arguments into first and second in
 * swapped order, and get() reads them back with matching casts.
 */
package oblanex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.BundleKeys;

// Multi-purpose task whose work is chosen by kind and mode: kind 0 applies or checks a session update
// bundle, other kinds build components from providers. It also filters over-long stack traces.
public final class SessionTask implements StoreTask, inject.ValueProvider, trace.StackTraceFilter {

    /**
     * 0 selects the session-bundle branch of get(); every other value goes to the default branch.
     */
    public final int kind;
    /**
     * Sub-branch within the kind; for the array constructor it also serves as the trace length
     * limit.
     */
    public final int mode;
    /**
     * Untyped slot filled per constructor; get() casts it by kind and mode, so an argument of the
     * wrong type fails only when get() runs.
     */
    public final Object first;
    public final Object second;

    /**
     * Leaves mode 0: with kind 0 this is the bundle check, with any other kind it is the
     * PackManager setup, so first and second must hold the types those branches cast to.
     */
    public SessionTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.mode = 0;
        this.first = first;
        this.second = second;
    }

    public SessionTask(SessionStore store, Bundle metadata) {

        this.first = store;
        this.second = metadata;
        this.mode = 1;
        this.kind = 0;
    }

    /**
     * Puts the path provider in first and the context in second, the reverse of the other kind 1
     * constructors, which the mode 1 branch expects.
     */
    public SessionTask(ContextProvider context, inject.ValueProvider PathProvider) {

        this.second = context;
        this.first = PathProvider;
        this.mode = 1;
        this.kind = 1;
    }

    /**
     * marker is ignored; mode 2 builds a ProgressNotifier, so second must yield a ProgressTracker.
     */
    public SessionTask(ContextProvider context, inject.ValueProvider AssetPackStorage, int marker) {

        this.first = context;
        this.second = AssetPackStorage;
        this.mode = 2;
        this.kind = 1;
    }

    /**
     * nullo is ignored and only picks this overload; mode 3 builds a PackStorage, so t must yield
     * a StorageConfig.
     */
    public SessionTask(ContextProvider context, inject.ValueProvider t, Object nullo) {

        this.first = context;
        this.second = t;
        this.mode = 3;
        this.kind = 1;
    }

    /**
     * Mode 4 builds a PackStorageMonitor: second must yield a PackStorage, and first is later
     * wrapped lazily instead of being read at once.
     */
    public SessionTask(inject.ValueProvider store, inject.DelegateProvider PathProvider) {

        this.second = store;
        this.first = PathProvider;
        this.mode = 4;
        this.kind = 1;
    }

    /**
     * Traces longer than 1024 elements go through the filters and, if still too long, through the
     * trimmer.
     */
    public SessionTask(trace.StackTraceFilter[] filters) {

        this.first = filters;
        this.second = new trace.StackTraceTrimmer();
        this.mode = 1024;
        this.kind = 2;
    }

    @Override
    public final Object get(){
        switch(this.kind) {
            case 0: {
                PackSession result;

                SessionStore store = (SessionStore) this.first;
                Bundle metadata = (Bundle) this.second;
                // Any non-zero mode applies the bundle; mode 0 skips to the check at the end of
                // this case.
                if (this.mode != 0) {

                    // Bundle.getInt returns 0 for a missing key as well, so a bundle without a
                    // session id is rejected here.
                    int sessionId = metadata.getInt("session_id");
                    if (sessionId == 0) {
                        return Boolean.FALSE;
                    }
                    // A known session is updated in place; an unknown one is built from the bundle
                    // further down.
                    if (store.sessions.containsKey(sessionId)) {

                        PackState pack = store.getSession(sessionId).packState;
                        String packName = pack.packName;
                        int status = metadata.getInt(BundleKeys.packKey("status", packName));

                        // A stale incoming status does not replace the stored one; the stored
                        // outcome is instead sent again to the service client (4 complete, 5 fail,
                        // 6 cancel), and the bundle still counts as handled.
                        if (PackUtils.isStaleStatus(pack.status, status)) {
                            SessionStore.LOGGER.log(3, "Found stale update for session %s with status %d.", new Object[]{sessionId, pack.status});
                            int updatedStatus = pack.status;
                            if (updatedStatus == 4) {

                                store.serviceClient.get().completeSession(sessionId, packName);

                            } else if (updatedStatus == 5) {

                                store.serviceClient.get().failSession(sessionId);

                            } else if (updatedStatus == 6) {

                                store.serviceClient.get().cancelPacks(Arrays.asList(packName));

                            }
                            return Boolean.TRUE;
                        }
                        // The new status is stored before the terminal handling, so the
                        // SessionDeleter created below sees it.
                        pack.status = status;

                        // For statuses 4, 5 and 6, a SessionDeleter is passed to store.execute,
                        // the pack's progress is reset to 0.0 under the tracker's lock, and the
                        // chunk parts are left unchanged.
                        if ((status == 5 || status == 6 || status == 4)) {

                            store.execute(new SessionDeleter(store, sessionId));
                            ProgressTracker queue = store.progress;
                            synchronized (queue) {

                                queue.packProgress.put(packName, 0.0);

                            }
                            return Boolean.TRUE;

                        }
                        // Otherwise each part is marked available when the intent at its index
                        // exists and carries data. For example, intents [null, intent with data,
                        // intent without data] mark only part 1. Parts are never reset to
                        // unavailable here.
                        for (ChunkState chunk : pack.chunks) {

                            List intents = metadata.getParcelableArrayList(BundleKeys.sliceKey("chunk_intents", packName, chunk.sliceId));

                            if (intents != null) {
                                for (int intentIndex = 0; intentIndex < intents.size(); intentIndex++) {

                                    if (intents.get(intentIndex) != null && ((Intent) intents.get(intentIndex)).getData() != null) {

                                        chunk.parts.get(intentIndex).available = true;

                                    }
                                }
                            }
                        }
                        return Boolean.TRUE;
                    }
                    // New session: every per-pack value is read under keys namespaced by the pack
                    // name that SessionStore.getPackName finds in the bundle.
                    String packName = SessionStore.getPackName(metadata);
                    long packVersion = metadata.getLong(BundleKeys.packKey("pack_version", packName));
                    int status = metadata.getInt(BundleKeys.packKey("status", packName));
                    long totalBytes = metadata.getLong(BundleKeys.packKey("total_bytes_to_download", packName));
                    List<String> sliceIds = metadata.getStringArrayList(BundleKeys.packKey("slice_ids", packName));
                    ArrayList chunks = new ArrayList();
                    // A missing slice_ids list gives a pack with no chunks instead of a failure.
                    for (String sliceId : sliceIds == null ? Collections.<String>emptyList() : sliceIds) {

                        List<Intent> intents = metadata.getParcelableArrayList(BundleKeys.sliceKey("chunk_intents", packName, sliceId));
                        ArrayList intentData = new ArrayList();
                        for (Intent intent : (intents == null ? Collections.<Intent>emptyList() : intents)) {
                            // One part per intent, available only when the intent is non-null;
                            // unlike the update path, its data is not checked.
                            ChunkPart part = new ChunkPart(intent != null);
                            intentData.add(part);

                        }
                        String uncompressedHash = metadata.getString(BundleKeys.sliceKey("uncompressed_hash_sha256", packName, sliceId));
                        long uncompressedSize = metadata.getLong(BundleKeys.sliceKey("uncompressed_size", packName, sliceId));
                        int patchFormat = metadata.getInt(BundleKeys.sliceKey("patch_format", packName, sliceId), 0);
                        ChunkState fileSlice;
                        // A non-zero patch format takes precedence, and the compression key is not
                        // read. For example, patch_format 2 yields compression 0 and patch 2, and
                        // otherwise the chunk gets the stored compression format with patch 0.
                        if (patchFormat != 0) {
                            fileSlice = new ChunkState(sliceId, uncompressedHash, uncompressedSize, intentData, 0, patchFormat);
                        } else {
                            int compressionFormat = metadata.getInt(BundleKeys.sliceKey("compression_format", packName, sliceId), 0);
                            fileSlice = new ChunkState(sliceId, uncompressedHash, uncompressedSize, intentData, compressionFormat, 0);
                        }
                        chunks.add(fileSlice);

                    }
                    // The app version code is stored with the session and later selects its
                    // directories when it is deleted.
                    result = new PackSession(sessionId,
                            metadata.getInt("app_version_code"),
                            new PackState(packName,
                                    packVersion,
                                    status,
                                    totalBytes,
                                    chunks));
                    store.sessions.put(sessionId, result);
                    return Boolean.TRUE;
                }

                // Mode 0 check: returns TRUE when there is no usable or known session, FALSE when
                // the stored status is 6, and otherwise TRUE only if the incoming status is not
                // stale.
                int sessionId = metadata.getInt("session_id");
                if (sessionId != 0 && store.sessions.containsKey(sessionId)) {

                    PackSession session = (PackSession) store.sessions.get(sessionId);
                    if (session.packState.status == 6) {

                        return Boolean.FALSE;

                    }
                    int status = metadata.getInt(BundleKeys.packKey("status", SessionStore.getPackName(metadata)));
                    return !PackUtils.isStaleStatus(session.packState.status, status) ? Boolean.TRUE : false;

                }
                return Boolean.TRUE;
            }

            default: {
                Object result;

                // Every kind except 0 lands here, and mode chooses which component is constructed.
                if (this.mode != 0) {

                    if ( mode != 1 ) {

                        if (mode != 2) {


                            if (mode != 3) {

                                // Any mode other than 0 to 3 reaches this construction.
                                Object PathProvider = ((inject.ValueProvider) this.second).get();
                                inject.LazyValue AssetPackStorage = inject.LazyValues.of((inject.ValueProvider) this.first);
                                result = new PackStorageMonitor((PackStorage) PathProvider, AssetPackStorage);
                                return result;

                            }
                            Context context = ((ContextProvider) this.first).get();
                            Object PathProvider = ((inject.ValueProvider) this.second).get();
                            result = new PackStorage(context, (StorageConfig) PathProvider);
                            return result;

                        }
                        Context context = ((ContextProvider) this.first).get();
                        Object AssetPackStorage = ((inject.ValueProvider) this.second).get();
                        result = new ProgressNotifier(context, (ProgressTracker) AssetPackStorage);
                        return result;

                    } else {

                        Context context = ((ContextProvider) this.second).get();
                        Object PathProvider = ((inject.ValueProvider) this.first).get();
                        result = new PackFileManager(context, (PackStorage) PathProvider);
                        return result;

                    }
                }

                // Mode 0 returns the first provider's value as the PackManager. Before that, it
                // sets the two extraction service components with flag 4 and the dialog wrapper
                // activity with flag 1 through the package manager.
                Object store = ((inject.ValueProvider) this.first).get();
                Context context = ((ContextProvider) this.second).get();
                result = (PackManager) store;
                int disableFlag = 4;

                ComponentName componentName = new ComponentName(context.getPackageName(), "com.google.android.play.core.oblanex.AssetPackExtractionService");
                PackUtils.setComponentState(context.getPackageManager(), componentName, disableFlag);

                componentName = new ComponentName(context.getPackageName(), "com.google.android.play.core.oblanex.ExtractionForegroundService");
                PackUtils.setComponentState(context.getPackageManager(), componentName, disableFlag);

                // Reads a static field of the activity class, which initializes that class.
                int dialogField = PlayCoreDialogWrapperActivity.l;
                int enableFlag = 1;
                componentName = new ComponentName(context.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
                PackUtils.setComponentState(context.getPackageManager(), componentName, enableFlag);

                // The null check runs only after the component states have already been changed.
                PackUtils.checkNotNull(result);
                return result;
            }
        }
    }

    @Override
    public final StackTraceElement[] filterStackTrace(StackTraceElement[] tracelyst) {
        // A trace within the limit is returned unchanged and no filter runs; with limit 1024, a
        // 900-element trace passes straight through.
        if ( tracelyst.length <= this.mode ) {
            return tracelyst;
        }
        trace.StackTraceFilter [] filters = (trace.StackTraceFilter[]) this.first;
        StackTraceElement[] element = tracelyst;
        // Each filter gets the original trace; the first result that is short enough is kept.
        for ( trace.StackTraceFilter f : filters ) {
            if (element.length <= this.mode) {
                break;
            }
            // The loop stops only once a result fits, so each earlier over-long result is
            // discarded.
            element = f.filterStackTrace(tracelyst);
        }
        // Only a result still over the limit reaches the trimmer. For example, a 2000-element
        // trace that filters cut to 1500 and then 1100 has that 1100-element result trimmed.
        return element.length > this.mode ? ((trace.StackTraceTrimmer) this.second).trim(element) : element;
    }
}
