package com.lordavia.photoscanner.component;

import android.net.Uri;

import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.model.Album;

import java.util.List;

/**
 * What the screens ask of the activity that hosts them.
 */
public interface DocumentRepository {
    /** Shows the archive on the main screen (moves the selection there in edit mode). */
    void openArchive(Archive archive, boolean forMove);

    /** Opens the archive list; for a move, without the current archive. */
    void chooseArchive(long currentArchiveId, boolean forMove);

    /**
     * Opens the more-apps screen.
     */
    void onMoreClicked();

    /** Shares the app. */
    void onShareClicked();

    /** Notice that the main list was reloaded. */
    void onDataReloaded();

    /** Opens the reorder screen for the selected documents. */
    void exportPdf();

    /**
     * Opens the album's photo grid, passing requestType on.
     */
    void onAlbumSelected(Album album, int requestType);

    /** Starts cropping the image for the shown archive. */
    void importUri(Uri uri);

    /** Takes a photo with the camera. */
    void takePhoto();

    /** Opens the album list for this request type. */
    void selectPage(int requestType);

    /** Reloads the main list. */
    void refresh();

    /** The documents the caller works on: "MainFragment" or "DocumentsDragEditFragment". */
    List<Document> findDocuments(String caller);

    /**
     * Opens the document's detail screen.
     */
    void openDocument(Document document);
}
