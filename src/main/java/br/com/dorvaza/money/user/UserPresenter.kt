/*
 * Caches one CandidateUser and replaces it on create. The user getter asks UserRepository for its
 * first record only while the cache is null. For that reason, deleteAll clears the cache before
 * dropping the stored records.
 */
package br.com.dorvaza.money.user

import android.util.Log

import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.user.repositories.UserRepository

class UserPresenter {

    private val TAG = UserPresenter::class.java.simpleName

    private val userRepository : UserRepository by lazy {
        UserRepository()
    }

    private var _user : CandidateUser? = null
    val user : CandidateUser?
        get() {
            if(_user == null){
                _user = userRepository.first()
            }
            return _user
        }

    fun deleteAll() {
        _user = null
        userRepository.drop()
    }

    fun create( user: CandidateUser) : CandidateUser? {

        try {
            deleteAll()
            userRepository.save(user)
        }catch (e: Exception) {
            // A failure is only logged. Any drop already done by deleteAll is not undone.
            Log.d(TAG, e.message)
        }

        return this.user
    }
}
