/*
 * Stores per-edition memory items through ConfigurationDB and bulk-updates their days. To split
 * items into newspapers and supplements, it looks up each item's code name through
 * hydraRepository. Items whose code name equals the attachments newspaper code name in settings
 * count as supplements; all others count as newspapers. The days are then written to each group,
 * and each item keeps its enabled flag.
 */
package it.taldalor.edicola.repositories

import android.app.Application
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.mappers.toEditionMapKey
import it.taldalor.edicola.models.store.MemoryItem
import javax.inject.Inject

class MemoryItemsRepository @Inject constructor(
    private val  hydraRepository: HydraRepository,
    private val  db: ConfigurationDB?,
    private val  appContext: Application
    ) {

    /**
     * Both writes do nothing when the database is null.
     */
    fun insertMemoryItem(newspaper: String, newspaperDescription: String, edition: String, editionDescription: String, days: Int, enabled: Boolean){
        db?.insertMemoryItem(newspaper, newspaperDescription, edition, editionDescription, days, enabled)
    }

    fun updateMemoryItem(memoryItem: MemoryItem, days: Int, enabled: Boolean){
        db?.updateMemoryItem(memoryItem, days, enabled)
    }

    //Apply the given days to each memory item, keeping its enabled state
    fun setMemoryItemsDays(memoryItems: List<MemoryItem>, days: Int) {
        for (memoryItem in memoryItems) {
            updateMemoryItem(memoryItem, days, memoryItem.enabled)
        }
    }

    /**
     * Matching items are updated only after the loop, so a NewsstandException from any lookup
     * leaves every item unchanged.
     */
    fun refreshNewspapersMemoryItems(days: Int) {
        // Retrieve all memory items of type newspapers and update them
        try {
            // With no database the list is null and nothing is updated.
            var allMemoryItems: List<MemoryItem>? = db?.memoryItems

            if (allMemoryItems != null) {
                var newspapersMemoryItems: MutableList<MemoryItem> = mutableListOf()

                for (memoryItem in allMemoryItems) {
                    var attCodeName = hydraRepository!!.getNewsstandCodeNamesForEdition(toEditionMapKey(memoryItem))
                    // For example, if settings hold code name A, an item mapped to B is counted as
                    // a newspaper, and an item mapped to A is skipped here.
                    if (attCodeName != DSApplication.settings.attachmentsNewspaperCodeName)
                        newspapersMemoryItems.add(memoryItem)
                }
                this.setMemoryItemsDays(newspapersMemoryItems,days)
            }
        } catch (e: NewsstandException) {
            e.printStackTrace()
        }
    }

    /**
     * This is the mirror of refreshNewspapersMemoryItems, so together the two cover every item
     * exactly once.
     */
    fun refreshSupplementsMemoryItems(days: Int) {
        // Retrieve all memory items of type supplements and update them
        try {
            var allMemoryItems: List<MemoryItem>? = db?.memoryItems

            if (allMemoryItems != null) {
                var supplementsMemoryItems: MutableList<MemoryItem> = mutableListOf()

                for (memoryItem in allMemoryItems!!) {
                    var attCodeName = hydraRepository!!.getNewsstandCodeNamesForEdition(toEditionMapKey(memoryItem))
                    if (attCodeName == DSApplication.settings.attachmentsNewspaperCodeName)
                        supplementsMemoryItems.add(memoryItem)
                }
                this.setMemoryItemsDays(supplementsMemoryItems, days)
            }
        } catch (e: NewsstandException) {
            e.printStackTrace()
        }
    }
}
