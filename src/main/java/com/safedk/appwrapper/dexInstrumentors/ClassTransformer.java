package com.safedk.appwrapper.dexInstrumentors;

// base of the transformers that rewrite a dex class
public abstract class ClassTransformer {
}
