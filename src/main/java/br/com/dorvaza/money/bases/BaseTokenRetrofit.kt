/*
 * Adds lazy access to a UserPresenter and reads its CandidateUser fresh on every access of user.
 */
package br.com.dorvaza.money.bases

import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.user.UserPresenter

class BaseTokenRetrofit<T>(kClass: Class<T>): BaseRetrofit<T>(kClass) {
    protected val userPresenter: UserPresenter by lazy {
        UserPresenter()
    }

    protected val user: CandidateUser?
        get() {
            return userPresenter.user
        }
}
