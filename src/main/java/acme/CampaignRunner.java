/*
 * Swing-style worker whose construct step builds and returns an InstanceSessionThread2 for the
 * owning TestCampaignThread.
 */
package acme;

import com.zenrano.xcommon.thread.COldSwingWorker;

class CampaignRunner extends COldSwingWorker {

    final TestCampaignThread owner;

    CampaignRunner(TestCampaignThread argOwner) {
        super();
        owner = argOwner;
    }

    @Override
    public Object construct() {
        return new InstanceSessionThread2(owner);
    }
}
