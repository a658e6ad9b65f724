/*
 * Adds a phone contact to the device address book through the ContactsContract provider, but only
 * when its number is not already found there. save checks the platform version and read
 * permission, then looks the number up with PhoneLookup. If the number is absent, it writes a raw
 * contact with a display name, a mobile number and a group membership in one batch.
 */
package br.com.dorvaza.money.feature.dashboard

import android.content.ContentProviderOperation
import android.content.Context
import android.content.OperationApplicationException
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.PhoneLookup
import android.provider.ContactsContract.RawContacts
import android.support.v7.app.AppCompatActivity

import br.com.dorvaza.money.util.PermissionUtil

/**
 * The name and number are fixed at construction. save accepts any Context, but the Context is cast
 * to AppCompatActivity when permission has to be requested.
 */
class SaveContact(private val contato: String, private val numero: String) : AppCompatActivity() {

    fun save(context: Context) {
        // Below Android M nothing is saved or requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (readpermission(context)) {
                if (!contactExists(context, numero))
                    WritePhoneContact(contato, numero, context)
            } else {
                // Asks for both read and write access and returns. The contact is written on a
                // later save call, once read access has been granted.
                PermissionUtil.request(
                    context as AppCompatActivity,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.WRITE_CONTACTS
                )
            }
    }


    private fun WritePhoneContact(displayName: String, number: String, cntx: Context) {
        val ops = ArrayList<ContentProviderOperation>()
        // The raw-contact insert is operation 0. Each following row uses a back reference to that
        // index, so it receives the new raw contact's ID when the batch is applied.
        val rawContactInsertIndex = ops.size
        ops.add(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build()
        )

        ops.add(
            ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex
                )
                .withValue(
                    Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE
                )
                .withValue(StructuredName.DISPLAY_NAME, displayName) // Name of the person
                .build()
        )
        ops.add(
            ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex
                )
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    Phone.CONTENT_ITEM_TYPE
                )
                .withValue(Phone.NUMBER, number) // Number of the person
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build()
        ) // Type of mobile number

        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                )
                .withValue(
                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                    10
                )
                .build()
        )

        // All four inserts are applied in a single applyBatch call.
        try {
            cntx.contentResolver
                .applyBatch(ContactsContract.AUTHORITY, ops)
        } catch (e: RemoteException) {
        } catch (e: OperationApplicationException) {
        }

    }

    private fun readpermission(context: Context): Boolean = PermissionUtil.hasPermissions(
        context,
        android.Manifest.permission.READ_CONTACTS
    )

    /**
     * Returns true when the lookup yields at least one row; a null number gives false without
     * running a query.
     */
    private fun contactExists(context: Context, number: String?): Boolean {
        if (number != null) {
            // The number is URL-encoded into the filter path, and PhoneLookup matches stored
            // numbers against it.
            val lookupUri = Uri.withAppendedPath(
                PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)
            )
            val mPhoneNumberProjection =
                arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME)
            val cur = context.contentResolver.query(lookupUri, mPhoneNumberProjection, null, null, null)
            try {
                if (cur!!.moveToFirst()) {
                    return true
                }
            } finally {
                // Closed in finally so the cursor is released whether or not a match was found.
                cur?.close()
            }
            return false
        } else
            return false
    }
}
