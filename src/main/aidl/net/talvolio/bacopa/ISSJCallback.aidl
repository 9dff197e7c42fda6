package net.talvolio.bacopa;

oneway interface ISSJCallback {
    void stateChanged(int state, String msg);
    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal);
}
