-- Stand-in for the media database that SQLMediaSelectSproc queries: an HSQLDB script with the plainest tables and the procedure MediaSrchWithDerivativeFileName. Statements end with ";" and a blank line.
CREATE TABLE Media (
    mediaID VARCHAR(64) PRIMARY KEY,
    skuGroupCatalogItemID INTEGER,
    mediaFormatID VARCHAR(64),
    contentProviderID VARCHAR(64),
    contentProviderMediaName VARCHAR(255),
    statusCode VARCHAR(32)
);

-- The files derived from each media (thumbnails and other sizes).
CREATE TABLE MediaDerivative (
    mediaID VARCHAR(64) NOT NULL REFERENCES Media (mediaID),
    fileName VARCHAR(255) NOT NULL
);

-- The media having a derivative of the given file name.
CREATE PROCEDURE MediaSrchWithDerivativeFileName(IN pMediaFileName VARCHAR(255))
    READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
    DECLARE result CURSOR WITH RETURN FOR
        SELECT m.mediaID, m.skuGroupCatalogItemID, m.mediaFormatID, m.contentProviderID,
               m.contentProviderMediaName, m.statusCode
        FROM Media m
        WHERE m.mediaID IN (SELECT d.mediaID FROM MediaDerivative d WHERE d.fileName = pMediaFileName)
        ORDER BY m.mediaID;
    OPEN result;
END;
