package net.talvolio.bacopa;

import net.talvolio.bacopa.ISSJCallback;

interface ISSJService {
    void registerCallback(ISSJCallback cb);
    void unregisterCallback(ISSJCallback cb);
    void sDdir(String dataDir);
    void start();
    void stop();
}
