package com.lordavia.photoscanner.dblib;

public class ArchiveSeed {
    // Default archive with id 0, inserted when the database is created
    public static final String seedSql = "insert into _archives(_id,created_at) " +
            "values(0," + System.currentTimeMillis() + ")";
}
