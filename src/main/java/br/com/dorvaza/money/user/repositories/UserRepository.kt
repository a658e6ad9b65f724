/*
 * Binds BaseRepository to CandidateUser and adds no members of its own.
 */
package br.com.dorvaza.money.user.repositories

import br.com.dorvaza.money.bases.BaseRepository
import br.com.dorvaza.money.model.CandidateUser

class UserRepository : BaseRepository<CandidateUser>(CandidateUser::class) {

}
