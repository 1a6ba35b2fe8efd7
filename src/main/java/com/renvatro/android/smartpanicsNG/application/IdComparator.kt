/*
 * Orders contacts by ascending id, using the difference of their ids.
 */
package com.renvatro.android.smartpanicsNG.application

import com.renvatro.android.smartpanicsNG.domain.Contact

class IdComparator : Comparator<Contact> {
    override fun compare(c1: Contact, c2: Contact) = c1.id - c2.id
}
