package valnotia.js.ide;

/**
 * Lists all threads of the Java VM as text, group by group, starting at
 * the topmost thread group.
 */
class ThreadLister {

    /**
     * Returns one line per thread group and per thread; the members of a
     * group are indented below it.
     */
    static String listAllThreads() {
        // zur obersten ThreadGroup hochgehen
        ThreadGroup aRoot = Thread.currentThread().getThreadGroup();
        while (aRoot.getParent() != null) {
            aRoot = aRoot.getParent();
        }
        StringBuffer aBuf = new StringBuffer();
        listGroup(aRoot, "", aBuf);
        return aBuf.toString();
    }

    private static void listGroup(ThreadGroup aGroup, String sIndent, StringBuffer aBuf) {
        aBuf.append(sIndent).append("Thread Group: ").append(aGroup.getName())
            .append("  Max Priority: ").append(aGroup.getMaxPriority())
            .append(aGroup.isDaemon() ? " daemon" : "").append("\n");

        // enumerate liefert hoechstens so viele wie das Array fasst
        Thread[] aThreads = new Thread[aGroup.activeCount() + 10];
        int nThreads = aGroup.enumerate(aThreads, false);
        for (int i = 0; i < nThreads; i++) {
            Thread t = aThreads[i];
            aBuf.append(sIndent).append("    Thread: ").append(t.getName())
                .append("  Priority: ").append(t.getPriority())
                .append(t.isDaemon() ? " daemon" : "")
                .append(t.isAlive() ? "" : " not alive").append("\n");
        }

        ThreadGroup[] aGroups = new ThreadGroup[aGroup.activeGroupCount() + 10];
        int nGroups = aGroup.enumerate(aGroups, false);
        for (int i = 0; i < nGroups; i++) {
            listGroup(aGroups[i], sIndent + "    ", aBuf);
        }
    }
}
