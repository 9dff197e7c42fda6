package net.talvolio.bacopa;

import dalvik.system.DexFile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Sugar 1.3 finds its tables by listing the APK's dex; Robolectric has no dex, so the records are listed here. */
@Implements(DexFile.class)
public class ShadowDexFile {
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(Arrays.asList("net.talvolio.bacopa.bean.User",
                "net.talvolio.bacopa.bean.Nation", "net.talvolio.bacopa.bean.UnReadMessage"));
    }
}
