/*
 * Shows a fixed set of tips as expandable question-and-answer rows, using the same layout and
 * ExpandableAdapter as the FAQ tab. request builds the header list and the answer map from
 * hard-coded text each time the view is created, then sets a new adapter on the list. Tapping an
 * answer copies it for pasting elsewhere.
 */
package br.com.dorvaza.money.feature.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment

class TipFragment : MoneyFragment() {


    val listDataHeader: ArrayList<String> = ArrayList()


    /**
     * Keyed by the header strings themselves, so each answer must be put under exactly the text
     * added to the header list.
     */
    val listDataChild: HashMap<String, String> = HashMap()


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.faq_fragment, container, false)
    }


    /**
     * request reads view with !!, so it runs here, after onCreateView has returned the inflated
     * layout.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        request()

    }

    private fun request() {
        // The order of these adds is the display order, and the indices used for the answers below
        // depend on it. The list is emptied first, since a recreated view runs this again.
        listDataHeader.clear()
        // Nine headers, so the indices 0 to 8 used below must match this list.
        listDataHeader.add("Sugestão de texto para iniciar o primeiro contato, basta copiar e colar se quiser:")
        listDataHeader.add("Como você conseguiu meu contato?")
        listDataHeader.add("Como funciona essa Bolsa de Estudo?")
        listDataHeader.add("Quando posso fazer a matrícula na faculdade?")
        listDataHeader.add("Tenho que pagar mais alguma coisa?")
        listDataHeader.add("Já estou estudando em outra faculdade, ainda assim posso ter a bolsa?")
        listDataHeader.add("Você pode segurar minha bolsa de estudo? Pois ainda vou falar com meus pais.")
        listDataHeader.add("Posso mudar de turno?")
        listDataHeader.add("Posso mudar de curso?")


        // The first answer is a message template; the parenthesized parts are places for the user
        // to type names after copying it.
        listDataChild.put(listDataHeader[0], "Oi, (digite o nome do candidato)!\uD83D\uDE03\nSou, (digite seu nome), estudo com a bolsa do Programa Aprender Sempre e como você também fez a inscrição, estou te enviando esta mensagem para dizer que você foi aprovado e posso te ajudar agora a fazer sua pré-matrícula. Conte comigo! \uD83D\uDE4B\uD83C\uDFFC")
        listDataChild.put(listDataHeader[1], "Pela inscrição que você fez no site do Programa Aprender Sempre.")
        // put replaces any earlier value for the same key, so the map stays at nine entries when
        // the view is recreated.
        listDataChild.put(listDataHeader[2], "Como você foi beneficiado com uma bolsa de estudo de XX% de desconto, para começar a utilizá-la, basta fazer sua pré-matrícula pagando o boleto, que posso te enviar agora, o valor corresponde à primeira mensalidade, ou seja, quando for realizar sua matrícula na instituição terá isenção de 100%. A partir da 2ª mensalidade você já começa a pagar com os descontos do Programa Aprender Sempre.")
        listDataChild.put(listDataHeader[3], "Depois do boleto pago e ser aprovado no vestibular, você poderá  fazer sua matrícula na faculdade.")
        listDataChild.put(listDataHeader[4], "Sim, apenas a cada 6 meses você paga uma taxa de renovação correspondente ao valor de um mês da bolsa  que você recebe. Esse valor ajuda o programa a continuar buscando beneficiar muito mais pessoas.")
        listDataChild.put(listDataHeader[5], "Oh, infelizmente não! O Programa Aprender Sempre é somente para quem não está estudando ainda, mas, você pode fazer outros cursos como idiomas e profissionalizantes. Entra lá no site e escolha o que for de seu interesse.")
        listDataChild.put(listDataHeader[6], "Posso segurar até amanhã, pois temos lista de espera e se você não tiver interesse até lá, vamos beneficiar o próximo classificado.")
        listDataChild.put(listDataHeader[7], "Não, a bolsa que temos é para esse turno que você fez a inscrição.")
        listDataChild.put(listDataHeader[8], "Não, a bolsa que temos é para esse curso que você fez a inscrição.")



        // A new adapter is built on each call, wrapping the same list and map, and the group
        // indicator arrow is hidden.
        view!!.findViewById<ExpandableListView>(R.id.expandableListView).setGroupIndicator(null)
        view!!.findViewById<ExpandableListView>(R.id.expandableListView).setAdapter(ExpandableAdapter(context!!, listDataHeader, listDataChild))


    }

}
