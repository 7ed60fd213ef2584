/*
 * Holds one AppOperatorRemark; getAppOperatorRemark returns null until setAppOperatorRemark
 * supplies a value.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class Extra implements Serializable {
    private AppOperatorRemark appOperatorRemark;

    public AppOperatorRemark getAppOperatorRemark() {
        return appOperatorRemark;
    }

    public void setAppOperatorRemark(AppOperatorRemark appOperatorRemark) {
        this.appOperatorRemark = appOperatorRemark;
    }
}
