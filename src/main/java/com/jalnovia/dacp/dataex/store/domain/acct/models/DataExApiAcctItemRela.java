/*
 * Groups one account item with one API and one of that API's bodies as three private references.
 */
package com.jalnovia.dacp.dataex.store.domain.acct.models;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApiBody;

public class DataExApiAcctItemRela {

    private DataExAcctItem acctItem;

    private DataExApi dataExApi;

    private DataExApiBody dataExApiBody;

}
