/*
 * Reads and writes archives, documents, the archive-to-document link rows and PDF records through
 * one SQLiteOpenHelper. A document belongs to an archive only through a _archive_documents row, so
 * saving, moving and removing a document edits those link rows, and no method here deletes a
 * _documents row. Each query opens a cursor, reads it and closes it in a finally block.
 * getInstance wraps the shared ScannerDbHelper, while the public constructor accepts any helper.
 */
package com.lordavia.photoscanner.dblib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.photoscanner.model.PdfFile;

import java.util.ArrayList;
import java.util.List;

public class ScannerRepository {

    private static ScannerRepository instance;
    private SQLiteOpenHelper helper;

    /**
     * The context is used only on the first call, to build the shared ScannerDbHelper.
     */
    public static ScannerRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ScannerRepository(ScannerDbHelper.getInstance(context));
        }
        return instance;
    }


    public ScannerRepository(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteOpenHelper getHelper() {
        return this.helper;
    }


    /**
     * The left join keeps archives with no links in the result; for those the joined size column
     * is NULL. Example: archive 3 with two link rows gets size 2.
     */
    public List<Archive> listArchives() {
        Cursor cursor = null;
        List<Archive> archives = new ArrayList<>();
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select a.*,b.[size] from _archives as a left join " +
                            "(select count(document_id) as [size],archive_id  from _archive_documents group by archive_id) as b on a._id=b.archive_id",
                    null);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("_name"));
                long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                int size = cursor.getInt(cursor.getColumnIndex("size"));
                Archive archive = new Archive(id);
                archive.setName(name);
                archive.setSize(size);
                archive.setCreatedAt(createdAt);
                archives.add(archive);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return archives;
    }

    /**
     * Returns the _id of the first document row with this URI, or -1 when none matches.
     */
    public long findDocumentId(String uri) {
        Cursor cursor = null;
        long id = -1;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select _id from _documents where _uri=?",
                    new String[]{uri});
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Matches the document by URI, not by id, joined to its link rows. count(1) always yields one
     * row, so the loop reads exactly that count.
     */
    public boolean isDocumentInArchive(String uri, long archiveId) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select count(1) from _documents a inner join _archive_documents as b on " +
                            "a._id=b.document_id " +
                            "where a._uri=? and b.archive_id=?",
                    new String[]{uri, Long.toString(archiveId)});

            while (cursor.moveToNext()) {
                exist = cursor.getInt(0) > 0;
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Inserts a new document or updates a known one, then makes sure it is linked to
     * document.getArchiveId(). Example: id -1 and URI "u" with archive 0, no row found, the insert
     * returns 7, the document's id becomes 7, link (0, 7) is added, and true is returned.
     */
    public boolean saveDocument(Document document) {
        boolean success = true;

        boolean exist = false;

        // Any id other than -1 is taken as an existing row without checking the database.
        if (document.getId() != -1) {
            exist = true;
        } else {
            long documentId = findDocumentId(document.getUri());
            exist = documentId > -1;
            // Stores the lookup result, possibly -1, so the update and link steps below use the
            // found row.
            document.setId(documentId);
        }

        ContentValues values = new ContentValues();

        if (!exist) {
            values.put("created_at", System.currentTimeMillis());
            values.put("_name", document.getName());
            values.put("_uri", document.getUri());
            values.put("thumbnail", document.getThumbnail());
            values.put("mediaStore_uri", document.getMediaStoreUri());
            values.put("description", document.getDescription());
            values.put("create_by_me", document.isCreateByMe() ? 1 : 0);
            values.put("width", document.getWidth());
            values.put("height", document.getHeight());

            long newDocumentId = getHelper().getWritableDatabase().insert("_documents", null, values);
            document.setId(newDocumentId);

            // insert returns -1 on failure, so a non-positive id means the insert did not happen
            // and the link step is skipped.
            success = newDocumentId > 0;
        } else {
            if (document.getId() != -1) {
                // Only width, height, URI, MediaStore URI and the create flag are refreshed; name,
                // thumbnail and description are changed through updateDocument instead.
                values.put("width", document.getWidth());
                values.put("height", document.getHeight());
                values.put("_uri", document.getUri());
                values.put("mediaStore_uri", document.getMediaStoreUri());
                values.put("create_by_me", document.isCreateByMe() ? 1 : 0);

                getHelper().getWritableDatabase().update("_documents", values, "_id=?", new String[]{Long.toString(document.getId())});
            }
        }

        // The link check is by URI, so an existing link leaves success unchanged and adds no
        // second row.
        if (success && !isDocumentInArchive(document.getUri(), document.getArchiveId())) {
            values.clear();
            values.put("archive_id", document.getArchiveId());
            values.put("document_id", document.getId());
            values.put("created_at", System.currentTimeMillis());

            long newId = getHelper().getWritableDatabase().insert("_archive_documents", null, values);
            success = newId > 0;
        }


        return success;
    }

    // Links each document to the given archive and unlinks it from the archive it belonged to
    public void addDocumentsToArchive(List<Document> documents, Archive archive) {
        for (Document document : documents) {
            // The link is checked by URI but written with document.getId(), so the id must already
            // match a stored row.
            if (!isDocumentInArchive(document.getUri(), archive.getId())) {
                ContentValues values = new ContentValues();
                values.put("archive_id", archive.getId());
                values.put("document_id", document.getId());
                values.put("created_at", System.currentTimeMillis());

                getHelper().getWritableDatabase().insert("_archive_documents", null, values);
            }
            // Deletes the link to document.getArchiveId(), the old archive, unless that is the
            // target archive.
            if (document.getArchiveId() != archive.getId()) removeFromArchives(document);
        }
    }

    /**
     * Returns the archive's documents, newest first by the document's own created_at, not by when
     * it was linked.
     */
    public List<Document> listDocumentsInArchive(long archiveId) {
        List<Document> documents = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select a.* from _documents as a inner join _archive_documents as b " +
                            "on a._id= b.document_id " +
                            "where b.archive_id=? order by a.created_at desc ",
                    new String[]{Long.toString(archiveId)});

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("_name"));
                String uri = cursor.getString(cursor.getColumnIndex("_uri"));
                String thumbnailUri = cursor.getString(cursor.getColumnIndex("thumbnail"));
                long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                String mediaStoreUri = cursor.getString(cursor.getColumnIndex("mediaStore_uri"));
                boolean createdByMe = cursor.getInt(cursor.getColumnIndex("create_by_me")) > 0;
                String desc = cursor.getString(cursor.getColumnIndex("description"));
                int width = cursor.getInt(cursor.getColumnIndex("width"));
                int height = cursor.getInt(cursor.getColumnIndex("height"));

                Document d = new Document(id);

                // _documents has no archive column, so the requested archive id is set; a document
                // in several archives comes back with whichever archive was asked for.
                d.setArchiveId(archiveId);
                d.setName(name);
                d.setUri(uri);
                d.setMediaStoreUri(mediaStoreUri);
                d.setDescription(desc);
                d.setThumbnail(thumbnailUri);
                d.setCreateByMe(createdByMe);
                d.setWidth(width);
                d.setHeight(height);
                d.setCreatedAt(createdAt);

                documents.add(d);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return documents;
    }

    /**
     * Writes name, URI, thumbnail, MediaStore URI and description by id; width, height, the create
     * flag and archive links are left as stored.
     */
    public void updateDocument(Document document) {
        ContentValues values = new ContentValues();
        values.put("_name", document.getName());
        values.put("_uri", document.getUri());
        values.put("thumbnail", document.getThumbnail());
        values.put("mediaStore_uri", document.getMediaStoreUri());
        values.put("description", document.getDescription());

        getHelper().getWritableDatabase().update("_documents", values, "_id=?", new String[]{Long.toString(document.getId())});
    }


    /**
     * Link rows go first, then the archive row; the documents themselves stay in _documents.
     */
    public void deleteArchive(long archiveId) {
        getHelper().getWritableDatabase().delete("_archive_documents", "archive_id=?", new String[]{Long.toString(archiveId)});
        getHelper().getWritableDatabase().delete("_archives", "_id=?", new String[]{Long.toString(archiveId)});
    }

    /**
     * Picks the next id as the highest existing _id plus one, or 0 when the table is empty.
     * Example: ids 0 and 4 give 5. Returns insert's row id, or -1 if the insert fails.
     */
    public long createArchive(String name) {
        Cursor cursor = null;
        long maxArchiveId = 0;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select  _id  from _archives order by _id desc limit 1", null
            );
            while (cursor.moveToNext()) {
                maxArchiveId = cursor.getLong(0) + 1;
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put("_id", maxArchiveId);
        values.put("_name", name);
        values.put("created_at", System.currentTimeMillis());


        return getHelper().getWritableDatabase().insert("_archives", null, values);
    }

    /**
     * Only the name is written; returns true when at least one row changed.
     */
    public boolean updateArchive(Archive archive) {
        ContentValues values = new ContentValues();
        values.put("_name", archive.getName());
        return getHelper().getWritableDatabase().update("_archives", values, "_id=?", new String[]{
                Long.toString(archive.getId())
        }) > 0;

    }

    // Ids of the given documents that are linked to more than one archive
    public List<Long> findMultiArchiveDocumentIds(List<Document> documents) {
        // Joins the ids with commas into an IN list, e.g. ids 3 and 8 give "in(3,8)"; the values
        // are longs, so only digits and commas enter the SQL.
        StringBuilder where = new StringBuilder();


        int i = 0;
        for (Document document : documents) {
            where.append(document.getId());
            if (i < documents.size() - 1) {
                where.append(",");
            }
            i++;
        }

        String sql = "select count(archive_id) as size,document_id from _archive_documents where document_id in(" + where.toString() + ") " +
                "group by document_id";

        List<Long> ids = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 0 is the link count and column 1 the document id. Example: document 8
                // linked to archives 0 and 2 has count 2 and is returned.
                long size = cursor.getLong(0);
                if (size > 1) {
                    ids.add(cursor.getLong(1));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Removes each document only from its own archiveId; other links and the _documents rows
     * remain.
     */
    public void removeDocuments(List<Document> documentList) {
        for (Document document : documentList) {
            removeFromArchives(document);
        }
    }

    /**
     * Deletes the single link row matching both the document's archiveId and its id.
     */
    public void removeFromArchives(Document document) {
        getHelper().getWritableDatabase().delete(
                "_archive_documents",
                "archive_id=? and document_id=?",
                new String[]{Long.toString(document.getArchiveId()), Long.toString(document.getId())});
    }

    /**
     * Upserts a PDF record keyed by _path: the same values update a row with that path or insert a
     * new one.
     */
    public void savePdf(PdfFile pdfFile) {
        ContentValues values = new ContentValues();
        values.put("_source", pdfFile.getSource());
        values.put("_path", pdfFile.getPath());
        values.put("thumbnail", pdfFile.getThumbnailPath());
        values.put("pages", pdfFile.getPages());

        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select _id from _pdf where _path=?",
                    new String[]{pdfFile.getPath()});
            while (cursor.moveToNext()) {
                // exists is set only when the first matching _id is positive.
                exists = cursor.getInt(0) > 0;
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (exists) {
            getHelper().getWritableDatabase().update("_pdf", values, "_path=?", new String[]{pdfFile.getPath()});
        } else {
            getHelper().getWritableDatabase().insert("_pdf", null, values);
        }
    }

    /**
     * Returns the first PDF row whose _source equals source, or null.
     */
    public PdfFile getPdfBySource(String source) {
        return findPdf(source, 0);
    }

    /**
     * Returns the first PDF row whose _path equals path, or null.
     */
    public PdfFile getPdfByPath(String path) {
        return findPdf(path, 1);
    }

    // columnIndex 0 matches on _source, 1 on _path
    private PdfFile findPdf(String searchValue, int columnIndex) {
        String sql = "select * " +
                " from _pdf";
        if (columnIndex == 0) {
            sql += " where _source=?";
        } else if (columnIndex == 1) {
            sql += " where _path=?";
        }

        PdfFile pdfFile = null;
        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sql, new String[]{searchValue});
            // Only the first matching row is read; null is returned when none matches.
            while (cursor.moveToNext()) {
                pdfFile = readPdf(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pdfFile;
    }

    /**
     * Columns are found by name, so this works for any query that selects them; _id is not read,
     * so the PdfFile carries no database id.
     */
    private PdfFile readPdf(Cursor cursor) {
        int sourceIndex = cursor.getColumnIndex("_source");
        String source = cursor.getString(sourceIndex);
        int pathIndex = cursor.getColumnIndex("_path");
        String path = cursor.getString(pathIndex);
        int thumbIndex = cursor.getColumnIndex("thumbnail");
        String thumbnail = cursor.getString(thumbIndex);
        int pagesIndex = cursor.getColumnIndex("pages");
        int pages = cursor.getInt(pagesIndex);

        PdfFile file = new PdfFile();
        file.setThumbnailPath(thumbnail);
        file.setSource(source);
        file.setPath(path);
        file.setPages(pages);

        return file;
    }

    /**
     * Deletes by path, the same key savePdf uses.
     */
    public void deletePdf(PdfFile pdfFile) {
        getHelper().getWritableDatabase().delete("_pdf", "_path=?", new String[]{pdfFile.getPath()});
    }

    public List<PdfFile> listPdfs() {
        List<PdfFile> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Newest first, as rows with larger _id come later.
            cursor = getHelper().getReadableDatabase().rawQuery("select * from _pdf order by _id desc ", null);
            while (cursor.moveToNext()) {
                PdfFile pdfFile = readPdf(cursor);
                files.add(pdfFile);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }
}
