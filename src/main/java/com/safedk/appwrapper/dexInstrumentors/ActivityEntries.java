package com.safedk.appwrapper.dexInstrumentors;

import java.util.Iterator;
import org.jf.dexlib2.iface.ClassDef;

// the fields of a class without its activity lists, which are recorded while iterating
public final class ActivityEntries implements Iterable {
    // the class whose fields are walked and the activity lists found in it
    static final class Owner {
        ClassDef classDef;
        String originalActivities;
        String filteredActivities;
    }

    final Owner owner = new Owner();

    public ActivityEntries(ClassDef classDef) {
        owner.classDef = classDef;
    }

    @Override
    public Iterator iterator() {
        return new FilteredIterator(this);
    }
}
