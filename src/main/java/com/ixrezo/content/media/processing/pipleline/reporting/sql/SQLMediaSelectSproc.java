/*
 * Spring stored-procedure wrapper around MediaSrchWithDerivativeFileName: the constructor declares
 * one VARCHAR input and one returned result set, and the inner mapper turns each row into a Media.
 * Callers get the list of Media under the MEDIAS_RESULT_SET key of the map that execute returns.
 */
package com.ixrezo.content.media.processing.pipleline.reporting.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlReturnResultSet;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Repository;

@Repository
public class SQLMediaSelectSproc extends StoredProcedure {

    public static final String MEDIAS_RESULT_SET = "medias";

    @Autowired
    public SQLMediaSelectSproc(DataSource dataSource) {
        super(dataSource, "MediaSrchWithDerivativeFileName");
        declareParameter(new SqlParameter("@pMediaFileName", Types.VARCHAR));
        declareParameter(new SqlReturnResultSet(MEDIAS_RESULT_SET, new MediaRowMapper()));
    }
    private class MediaRowMapper implements RowMapper<Media> {
        @Override
        public Media mapRow(final ResultSet resultSet, final int rowNum) throws SQLException {
            // Columns are read by name, so a result missing any of these six columns fails with
            // SQLException.
            final String mediaID = resultSet.getString("mediaID");
            // getInt returns 0 when the column is SQL NULL, so a missing id reaches Media as 0.
            final int skuGroupCatalogItemID = resultSet.getInt("skuGroupCatalogItemID");
            final String mediaFormatID = resultSet.getString("mediaFormatID");
            final String contentProviderID = resultSet.getString("contentProviderID");
            final String contentProviderMediaName = resultSet.getString("contentProviderMediaName");
            final String statusCode = resultSet.getString("statusCode");
            return new Media(mediaID, skuGroupCatalogItemID, mediaFormatID, contentProviderID, contentProviderMediaName, statusCode );
        }
    }
}
