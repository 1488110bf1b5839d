/*
 * Holds one shared constant array of three Short levels: 10, 20, 30.
 */
package acme;

public interface CampaignOps {

static final Short[] levels = { 
						(short) 10
						, (short) 20
						, (short) 30
				};
}
