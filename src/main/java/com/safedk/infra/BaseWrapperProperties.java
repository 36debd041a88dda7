package com.safedk.infra;

import java.util.Properties;

// settings handed from the plugin to the infra
public class BaseWrapperProperties extends Properties {
}
