// Stands in for Huawei HMF Tasks' OnCanceledListener.
package com.huawei.hmf.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
