/**
 * Fills the pieces of a report store's SQL from the state of its filter form (the same on the page
 * and in the export, VeDownloadUtils.replaceSql):
 * {condiPiece}  " and <dbName> = 'v'" per item with a value ("in (...)" for several, "between" for a
 *               time range; an area control: the level of the deepest chosen area),
 * {colPiece}    the grouping columns of the items grouped (_grouping / grouping true): (groupingField)
 *               groupingIndex, or dbName; an area control groups on the level below the chosen area,
 * {groupPiece}  their dbNames, {orderPiece} " order by" them,
 * $F{expr}      the value of the script expression.
 * stateOptions: the form's items by id {type, dbName, value, ...}, as JSON text or an object.
 */
function sqlReplace(sql, stateOptions) {
    var items = typeof stateOptions == 'string' ? JSON.parse(stateOptions) : stateOptions;
    var condi = '', cols = [], groups = [];

    function quote(value) {
        return "'" + String(value).replace(/'/g, "''") + "'";
    }

    function group(field, index, dbName) {
        cols.push((field ? '(' + field + ')' : dbName) + (index ? ' ' + index : ''));
        groups.push(dbName);
    }

    for (var id in items) {
        var item = items[id];
        if (!item || typeof item != 'object') {
            continue;
        }
        var value = item.value, grouping = String(item._grouping || item.grouping) == 'true';
        if (item.type == 'areaControl') {
            var levels = item.areaLevelName || [], chosen = null, level = -1;
            for (var i = 0; value instanceof Array && i < value.length && !chosen; i++) {
                if (value[i] && value[i].id != null && value[i].id !== '') {
                    chosen = value[i];
                }
            }
            for (var j = 0; chosen && j < levels.length; j++) {
                var name = chosen.areaLevelName;
                if (name && typeof name == 'object' ? levels[j].dbName == name.dbName : levels[j].level == name) {
                    level = j;
                }
            }
            if (level >= 0) {
                condi += ' and ' + levels[level].dbName + ' = ' + quote(chosen.id);
            }
            var by = levels[Math.min(level + 1, levels.length - 1)];
            if (grouping && by) {
                group(by.groupingField, by.groupingIndex, by.dbName);
            }
        } else if (item.dbName) {
            var values = value instanceof Array ? value : value == null || value === '' ? [] : String(value).split(',');
            for (var k = 0; k < values.length; k++) {
                values[k] = item.type == 'date' || item.type == 'timebetween' ? String(values[k]).replace(/-/g, '') : values[k];
            }
            if (item.type == 'timebetween' && values.length == 2) {
                condi += ' and ' + item.dbName + ' between ' + quote(values[0]) + ' and ' + quote(values[1]);
            } else if (values.length == 1) {
                condi += ' and ' + item.dbName + ' = ' + quote(values[0]);
            } else if (values.length > 1) {
                condi += ' and ' + item.dbName + ' in (' + values.map(quote).join(',') + ')';
            }
            if (grouping) {
                group(item.groupingField, item.groupingIndex, item.dbName);
            }
        }
    }
    var col = cols.join(','), grp = groups.join(',');
    return String(sql).replace(/\{condiPiece\}/g, function () {
        return condi;
    }).replace(/\{colPiece\}/g, function () {
        return col;
    }).replace(/\{groupPiece\}/g, function () {
        return grp;
    }).replace(/\{orderPiece\}/g, function () {
        return grp ? ' order by ' + grp : '';
    }).replace(/\$F\{([^}]*)\}/g, function (piece, expression) {
        return eval(expression);
    });
}
