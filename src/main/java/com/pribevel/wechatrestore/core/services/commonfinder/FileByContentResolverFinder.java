/*
 * Searches the platform media index for files of one FileTypeEnum instead of walking the file
 * system. startFindByName runs the query on a background executor. Each row becomes a
 * ContentResolveFile that is added to an internal list and reported to the listener on the UI
 * thread, and one completion callback then carries the whole list. The Context and the listener
 * are both held weakly; if the Context is gone, the search does nothing and no callback fires.
 * setFileFinderListener must be called before a search runs, because find dereferences the
 * listener reference.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.ListUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileByContentResolverFinder {
    private WeakReference<FileFindListener> fileFindListenerWeakReference;
    /**
     * This list is never cleared, so the completion list of a later search also holds the rows of
     * earlier ones.
     */
    private List<ContentResolveFile> files = new ArrayList<>();

    private FileTypeEnum fileType;

    private WeakReference<Context> contextWeakReference;

    public FileByContentResolverFinder(FileTypeEnum fileType, Context context){
        this.fileType = fileType;
        this.contextWeakReference = new WeakReference<>(context);
    }

    public void startFindByName(String fileName){
        AppExecutors.runOnMulti(()->find(fileName));
    }

    public FileByContentResolverFinder setFileFinderListener(FileFindListener fileFindListener) {
        this.fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
        return this;
    }

    private void find(String keyword){
        Context context = contextWeakReference.get();
        if(context != null) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");

            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.TITLE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DATA

            };
            // A null sort order leaves the row order to the provider.
            String sortOrder = null;

            // one placeholder per mime type of the wanted file type
            StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
            // Adds one placeholder per extension; for three extensions the clause becomes
            // mime_type IN (?,?,?).
            for (int i = 0; i < fileType.getFileExtensions().size(); i++) {
                if (i > 0) {
                    selection.append(",?");
                } else {
                    selection.append("?");
                }
            }
            selection.append(")");

            List<String> selectionArgs = new ArrayList<>();
            for (String ext: fileType.getFileExtensions()) {
                // Each extension is mapped to its MIME type in the same order, keeping exactly one
                // argument per placeholder.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                selectionArgs.add(mimeType);
            }

            // The keyword narrows the search by title with LIKE wildcards on both sides; for
            // example, "abc" becomes %abc% and matches any title that contains it.
            if(!TextUtils.isEmpty(keyword)){
                selection.append(" and "+ MediaStore.Files.FileColumns.TITLE + " like ?");
                selectionArgs.add("%"+keyword+"%");
            }

            Cursor cursor = cr.query(uri,projection, selection.toString(), ListUtil.toArray(selectionArgs),sortOrder);

            while (cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                long fileTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                // Builds a content Uri for each row from its id, so callers can open the file
                // through the resolver.
                Uri fileUri = MediaStore.Files.getContentUri("external", cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                String mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                // The extension comes back from the MIME type without a dot, so one is added
                // below.
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                ContentResolveFile file = new ContentResolveFile().setFileName(fileName)
				        .setFilePath(filepath)
                        .setFileSize(fileSize)
                        .setFileTime(fileTime)
                        .setUri(fileUri)
                        .setFileExtension("."+ext);
                files.add(file);

                // The listener is looked up again for each row, so a listener that has been
                // collected simply stops receiving rows.
                FileFindListener fileFindListener = fileFindListenerWeakReference.get();
                if(fileFindListener != null){
                    AppExecutors.runOnUi(()->{
                        fileFindListener.onFileFind(file);
                    });
                }
            }
            cursor.close();


            // The completion callback fires only after every row has been reported and the cursor
            // has been closed.
            FileFindListener fileFindListener = fileFindListenerWeakReference.get();
            if(fileFindListener != null){
                AppExecutors.runOnUi(()->{
                    fileFindListener.onFindComplete(files);
                });
            }
        }
    }


    /**
     * onFileFind is called once per row and onFindComplete once per search; both run on the UI
     * thread.
     */
    public interface FileFindListener{
        void onFileFind(ContentResolveFile file);
        void onFindComplete(List<ContentResolveFile> files);
    }
}
