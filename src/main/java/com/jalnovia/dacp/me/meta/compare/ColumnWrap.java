/*
 * Row mapper that turns one column-metadata result row into a ColumnVal, replacing every SQL NULL
 * with an empty string, so the mapped fields are never null.
 */
package com.jalnovia.dacp.me.meta.compare;

import com.jalnovia.dacp.me.meta.compare.model.ColumnVal;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class ColumnWrap implements RowMapper {

    @Override
    public ColumnVal mapRow(ResultSet rs, int rowNum) throws SQLException {
        ColumnVal c = new ColumnVal();

        c.setXmlid(rs.getString("XMLID") != null ? rs.getString("XMLID"):"");
        c.setColXmlid(rs.getString("COL_XMLID") != null ? rs.getString("COL_XMLID"):"");
        // Both dataname and modeltab are filled from the MODELTAB column, so the two always hold
        // the same value.
        c.setDataname(rs.getString("MODELTAB") != null ? rs.getString("MODELTAB"):"");
        c.setModeltab(rs.getString("MODELTAB") != null ? rs.getString("MODELTAB"):"");
        c.setDbname(rs.getString("DBNAME") != null ? rs.getString("DBNAME"):"");
        c.setSchema_name(rs.getString("SCHEMA_NAME") != null ? rs.getString("SCHEMA_NAME"):"");
        c.setColname(rs.getString("COLNAME") != null ? rs.getString("COLNAME"):"");
        c.setColcnname(rs.getString("COLCNNAME") != null ? rs.getString("COLCNNAME"):"");
        c.setDatatype(rs.getString("DATATYPE") != null ? rs.getString("DATATYPE"):"");
        // Length and sequence are read as strings, so numeric values arrive as text and NULL
        // becomes "" rather than zero.
        c.setCol_length(rs.getString("COL_LENGTH") != null ? rs.getString("COL_LENGTH"):"");
        c.setIsnullable(rs.getString("ISNULLABLE") != null ? rs.getString("ISNULLABLE"):"");
        c.setCol_seq(rs.getString("COL_SEQ") != null ? rs.getString("COL_SEQ"):"");
        c.setDacpXmlid(rs.getString("DACPXMLID") != null ? rs.getString("DACPXMLID"):"");
        c.setCmpType(rs.getString("CMPTYPE") != null ? rs.getString("CMPTYPE"):"");
        return c;
    }
}
