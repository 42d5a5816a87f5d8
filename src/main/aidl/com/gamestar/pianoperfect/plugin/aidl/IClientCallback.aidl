package com.gamestar.pianoperfect.plugin.aidl;

interface IClientCallback {
    void pluginInitFinished();
}
