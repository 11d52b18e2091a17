/*
 * A catalogue sync listener that ignores the result, for syncs whose outcome needs no handling.
 */
package com.obvotec.mileren.mileren.HomeActivity

import com.obvotec.mileren.mileren.MilerenService.CatalogueService

class EmptyServiceCallback: CatalogueService.SyncListener {
    override fun onSyncResult(result: Boolean) {}
}
