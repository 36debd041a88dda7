/*
 * Walks the static fields of entries.owner.classDef. On a list field, next stores the field's
 * string value on the owner as originalActivities and splits the result of safedkwrapper.r.a.a on
 * "|". It keeps the entries found in safedkwrapper.k.a.a().n() and stores their joined form, run
 * through r.a.a, as filteredActivities.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.util.Iterator;
import java.util.Set;
import org.jf.dexlib2.iface.Field;
import org.jf.dexlib2.iface.value.StringEncodedValue;
import org.jf.dexlib2.immutable.ImmutableField;
import org.jf.dexlib2.immutable.value.ImmutableStringEncodedValue;

// iterator over the fields of a dex class that drops the activity-list fields,
// recording their entries filtered by the known activities
final class FilteredIterator implements Iterator {
    private ActivityEntries entries = null;
    private Iterator<? extends Field> fields = null;

    FilteredIterator(ActivityEntries entries) {
        this.entries = entries;
        fields = this.entries.owner.classDef.getStaticFields().iterator();
    }

    @Override
    public final boolean hasNext() {
        return fields.hasNext();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        Field field = fields.next();
        
        if (field.getName().equals("INTERSTITIAL_ACTIVITIES") || field.getName().equals("INTERNAL_BROWSER_ACTIVITIES")) {
            // If both list fields exist, the later one's values overwrite the earlier ones on the
            // owner.
            entries.owner.originalActivities = ((StringEncodedValue) field.getInitialValue()).getValue();
            String[] activities = (new String(safedkwrapper.r.a.a(entries.owner.originalActivities))).split("\\|");
            Set<String> allActivities = safedkwrapper.k.a.a().n();
            String knownEntries = "";
            // For "A|B|C" with A and C known, knownEntries becomes "A|C"; with none known it stays
            // empty.
            for (String ent : activities) {
                if (allActivities.contains(ent)) {
                    if (knownEntries.length() > 0) {
                        knownEntries += "|";
                    }
                    knownEntries += ent;
                }
                
            }
            entries.owner.filteredActivities = safedkwrapper.r.a.a(knownEntries.getBytes());
            
            if (fields.hasNext()) {
                // The following field is returned in its place without being checked, so a list
                // field directly after another is returned as is.
                field = fields.next();
            } else {
                // As the last field it is returned as a copy holding a fixed string initial value.
                return new ImmutableField(field.getDefiningClass(), field.getName(), 
                        field.getType(), field.getAccessFlags(), 
                        new ImmutableStringEncodedValue("I7JUup1alyc4DiAZpNENEcgLiNs5Rui4cFX8rBzjNL71nDriFpxKotOzfrBbTqXkSgayEWingsGOT1ayKM9nUy2Pg3UTHpkMJ1Os"), 
                        field.getAnnotations(), null);
            }
        }
        
        return field;
    }
}
