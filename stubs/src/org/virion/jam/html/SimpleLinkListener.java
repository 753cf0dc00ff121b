// Stand-in for JAM's org.virion.jam.html.SimpleLinkListener: hands on to Debian's libjam-java (jam.html.SimpleLinkListener).
package org.virion.jam.html;

public class SimpleLinkListener extends jam.html.SimpleLinkListener {
}
