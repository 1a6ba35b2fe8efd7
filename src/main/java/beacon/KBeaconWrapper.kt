package beacon

import beaconsdk.Beacon

/**
 * As a data class, equality and hashCode follow the wrapped Beacon.
 */
data class KBeaconWrapper (val kBeacon: Beacon){}
