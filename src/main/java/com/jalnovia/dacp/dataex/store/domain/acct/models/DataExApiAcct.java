/*
 * Holds one API together with the list of account-item relations attached to it. Getters and
 * setters do no checks, so the list is stored and returned by reference and callers share it.
 */
package com.jalnovia.dacp.dataex.store.domain.acct.models;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;

import java.util.List;

public class DataExApiAcct {

    private DataExApi dataExApi;

    private List<DataExApiAcctItemRela> acctItemRelas;//触发资费项 和比例

    public DataExApi getDataExApi() {
        return dataExApi;
    }

    public void setDataExApi(DataExApi dataExApi) {
        this.dataExApi = dataExApi;
    }

    public List<DataExApiAcctItemRela> getAcctItemRelas() {
        return acctItemRelas;
    }

    public void setAcctItemRelas(List<DataExApiAcctItemRela> acctItemRelas) {
        this.acctItemRelas = acctItemRelas;
    }
}
