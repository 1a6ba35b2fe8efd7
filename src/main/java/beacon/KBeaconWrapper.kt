package beacon

import com.kkmcn.kbeaconlib2.KBeacon

/**
 * As a data class, equality and hashCode follow the wrapped KBeacon.
 */
data class KBeaconWrapper (val kBeacon: KBeacon){}
