// Stand-in for JAM's org.virion.jam.util.SimpleListener (Debian's libjam-java ships JAM under the package "jam").
package org.virion.jam.util;

public interface SimpleListener {
    void objectChanged();
}
