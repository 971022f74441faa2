/*
 * Runs SQLMediaSelectSproc against an in-memory HSQL database built from stubs/media-db.sql,
 * holding two media rows that each have one derivative file name. It checks that a derivative's
 * name selects only its own media row, with all six columns mapped, and that an unknown name gives
 * an empty list.
 */
package com.ixrezo.content.media.processing.pipleline.reporting.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

class SQLMediaSelectSprocTest {

    @Test
    @SuppressWarnings("unchecked")
    void returnsTheMediaHavingADerivativeOfTheName() {
        EmbeddedDatabase db = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.HSQL)
                .setSeparator(";\n\n").addScript("file:stubs/media-db.sql").build();
        try {
            JdbcTemplate jdbc = new JdbcTemplate(db);
            jdbc.update("INSERT INTO Media VALUES (?, ?, ?, ?, ?, ?)", "m1", 123, "jpg", "cp1", "pool.jpg", "ACTIVE");
            jdbc.update("INSERT INTO Media VALUES (?, ?, ?, ?, ?, ?)", "m2", 456, "png", "cp2", "lobby.png", "ACTIVE");
            jdbc.update("INSERT INTO MediaDerivative VALUES (?, ?)", "m1", "123_1_t.jpg");
            jdbc.update("INSERT INTO MediaDerivative VALUES (?, ?)", "m2", "456_1_t.png");
            SQLMediaSelectSproc sproc = new SQLMediaSelectSproc(db);

            // The result map holds the rows under MEDIAS_RESULT_SET; the cast to List<Media> is
            // unchecked, hence the suppression.
            List<Media> found = (List<Media>) sproc.execute("123_1_t.jpg").get(SQLMediaSelectSproc.MEDIAS_RESULT_SET);
            assertEquals(1, found.size());
            Media media = found.get(0);
            assertEquals(List.of("m1", 123, "jpg", "cp1", "pool.jpg", "ACTIVE"),
                    List.of(media.getMediaID(), media.getSkuGroupCatalogItemID(), media.getMediaFormatID(),
                            media.getContentProviderID(), media.getContentProviderMediaName(), media.getStatusCode()));

            // 999_1_t.jpg matches no derivative, and the call gives an empty list rather than null
            // or an exception.
            assertTrue(((List<Media>) sproc.execute("999_1_t.jpg").get(SQLMediaSelectSproc.MEDIAS_RESULT_SET)).isEmpty());
        } finally {
            // Shutting down in finally drops the in-memory database even when an assertion fails.
            db.shutdown();
        }
    }
}
