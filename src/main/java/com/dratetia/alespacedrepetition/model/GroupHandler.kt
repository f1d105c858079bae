package com.dratetia.alespacedrepetition.model

import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.model.realm.PLAGroup
import io.realm.RealmList
import java.util.Random

/**
 * Hands out each card of a group once. The unplayed group comes out in random order; the others
 * come out in list order.
 */
class GroupHandler(var groupId: Int,
                   var listCards: RealmList<PLACard>) {
    private var poppedCardCount = 0
    private var listPoppedRandomCardsIndexes: MutableList<Int> = ArrayList()

    fun getNextCard(): PLACard? {
        if (hasCards()) {
            // Redraws until it finds an unused index. The loop ends because hasCards() leaves at
            // least one index unpicked. Draws get slower as fewer cards remain.
            if (groupId == PLAGroup.unPlayedGroupIndex) {
                val random = Random()
                val startingOffset = 0
                val max = listCards.size - 1
                val numberOfPossibleValues = max - startingOffset + 1

                // generate a random number and add the offset
                var randomRangeNumber = random.nextInt(numberOfPossibleValues)
                randomRangeNumber += startingOffset

                //-- Iterate through the list of poppedRandomNumbers and make sure the randomRangeNumber is not a repeating value --
                while (listPoppedRandomCardsIndexes.contains(randomRangeNumber)) {
                    randomRangeNumber = random.nextInt(numberOfPossibleValues)
                    randomRangeNumber += startingOffset
                }

                // added this to the popped random numbers list ---
                listPoppedRandomCardsIndexes.add(randomRangeNumber)
                // Shares one counter with the sequential path, so hasCards() works for both.
                poppedCardCount++

                return listCards.get(randomRangeNumber)
            }
            return listCards.get(poppedCardCount++)
        }
        // Null once every card has been handed out.
        return null
    }

    fun hasCards(): Boolean {
        return poppedCardCount < listCards.size
    }
}
