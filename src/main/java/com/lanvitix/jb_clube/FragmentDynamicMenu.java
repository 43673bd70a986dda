/*
 * Builds a grid of GlyphButtons, two per row, from a menu table that the caller passes to
 * invalidate. Entries are skipped when the user's region or user flags rule them out. Each table
 * row supplies a view id, a string resource and a drawable. Every button shares one click
 * listener, which forwards the clicked view's Integer tag to FragmentMenuInterface. onCreateView
 * only inflates the empty container; the buttons appear only after invalidate is called on an
 * attached fragment.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.classes.GlyphButton;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentDynamicMenu extends MyFragment {

	/**
	 * Click callback; index is the Integer tag of the clicked view.
	 */
	public interface FragmentMenuInterface {
		void onFunction(int index);
	}

	private final boolean mIsVertical = false;

	/**
	 * One listener for all buttons. It is created in the constructor so it exists before any
	 * invalidate.
	 */
	private final View.OnClickListener digitClick;

	public FragmentDynamicMenu() {
		digitClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks before setListener are ignored. A tag that is not an Integer makes the
				// cast throw.
				if (listener != null)
					listener.onFunction(((Integer) v.getTag()).intValue());
			}
		};
	}

	/**
	 * Each row is {view id, string resource, drawable}. Rows become buttons left to right, top to
	 * bottom, in table order.
	 */
	public static final Object[][] standardMenu = { 
			{ R.id.funcJogo, R.string.vendas, R.drawable.jb },
			{ R.id.funcQuina, R.string.quininha, R.drawable.quina },
			{ R.id.funcSeninha, R.string.seninha, R.drawable.sena },
			{ R.id.funcLotinha, R.string.lotinha, R.drawable.lotinho },
			{ R.id.funcKeno, R.string.keno, R.drawable.papaleguas2 },
			{ R.id.funcQuinaBr, R.string.quinabr, R.drawable.quinabrasil },
			{ R.id.funcFutebolFacil, R.string.futebolfacil, R.drawable.futebolfacil2 },
			{ R.id.funcBingo, R.string.binguinho, R.drawable.bingo },
			{ R.id.funcSuper4, R.string.super4, R.drawable.super4 },
			{ R.id.funcEsportes, R.string.esportes, R.drawable.sports },
			{ R.id.funcRifa, R.string.rifa, R.drawable.rifa },
			{ R.id.funcCacada, R.string.cacada, R.drawable.cacada },
			{ R.id.funcPremiacao, R.string.premios, R.drawable.premios },			
			{ R.id.funcPremiadas, R.string.bilhetes, R.drawable.bilhetes },
			{ R.id.funcRelatorio, R.string.relatorio_geral, R.drawable.relatorio },
			{ R.id.funcResultados, R.string.resultados, R.drawable.resultados },
			{ R.id.funcTicketStatus, R.string.resgate, R.drawable.resgate },
			{ R.id.funcLoterias, R.string.loterias1, R.drawable.loteria },
			{ R.id.funcDailyBalance, R.string.extrato_diario, R.drawable.extrato },
			{ R.id.funcPick, R.string.recolha, R.drawable.coletar },	
			{ R.id.funcGroups, R.string.tabela_de_grupos, R.drawable.tabela },
			{ R.id.funcCancelTicket, R.string.cancelar_bilhete, R.drawable.cacelabilhete },
			{ R.id.funcRepeat, R.string.repetir_bilhete, R.drawable.repetirbilhete },
			{ R.id.funcLastTicket, R.string.reimprimir_bilhete, R.drawable.printer },
			{ R.id.funcClients, R.string.clientes, R.drawable.printer },
	};

	/**
	 * Uses the same row format as standardMenu and goes through the same filters in invalidate.
	 */
	public static final Object[][] onlineUserMenu = {
			{ R.id.funcJogo, R.string.vendas, R.drawable.jb },
			{ R.id.funcQuina, R.string.quininha, R.drawable.quina },
			{ R.id.funcSeninha, R.string.seninha, R.drawable.sena },
			{ R.id.funcLotinha, R.string.lotinha, R.drawable.lotinho },
			{ R.id.funcKeno, R.string.keno, R.drawable.papaleguas2 },
			{ R.id.funcQuinaBr, R.string.quinabr, R.drawable.quinabrasil },
			{ R.id.funcFutebolFacil, R.string.futebolfacil, R.drawable.futebolfacil2 },
			{ R.id.funcBingo, R.string.binguinho, R.drawable.bingo },
			{ R.id.funcSuper4, R.string.super4, R.drawable.super4 },
			{ R.id.funcEsportes, R.string.esportes, R.drawable.sports },
			{ R.id.funcRifa, R.string.rifa, R.drawable.rifa },
			{ R.id.funcCacada, R.string.cacada, R.drawable.cacada },
			{ R.id.funcPremiacao, R.string.premios, R.drawable.premios },
			{ R.id.funcPremiadas, R.string.bilhetes, R.drawable.bilhetes },
			{ R.id.funcResultados, R.string.resultados, R.drawable.resultados },
			{ R.id.funcLoterias, R.string.loterias1, R.drawable.loteria },	
			{ R.id.funcGroups, R.string.tabela_de_grupos, R.drawable.tabela },
			{ R.id.funcRepeat, R.string.repetir_bilhete, R.drawable.repetirbilhete },
			{ R.id.funcPixDeposit, R.string.pix_deposit, R.drawable.bilhetes },
			{ R.id.funcPixWithdraw, R.string.pix_withdraw, R.drawable.bilhetes },
			{ R.id.funcClients, R.string.clientes, R.drawable.printer },
	};

	/**
	 * Single-entry table; invalidate still drops funcPick for test users.
	 */
	public static final Object[][] adminMenu = {
			{ R.id.funcPick, R.string.recolha, R.drawable.coletar },	
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflates once and reuses the view on later calls.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_dynamic_menu, container,
					false);
		}
		return mView;
	}

	/**
	 * Removes all existing buttons before adding new ones, so repeated calls replace the menu. It
	 * returns without changes if the view, the attachment or the activity is missing.
	 */
	public void invalidate(Object[][] menuItems) {
		if (mView == null || !isAdded() || getActivity() == null) {
			return;
		}
		final LinearLayout rootView = mView.findViewById(R.id.rootView);
		if (rootView == null)
			return;
		rootView.removeAllViews();

		FragmentActivity fa = getActivity();
		if (fa != null) {
			// Buttons get width 0 and weight 1 so the two in a row split it evenly. Rows fill the
			// parent width and are centred.
			LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams lpHorizontal = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			lpButton.weight = 1;
			lpHorizontal.gravity = Gravity.CENTER;

			// Counts the buttons in the current row. Starting at 2 makes the first kept entry open
			// a new row.
			int i = 2;

			LinearLayout mHorizontal = null;

			for (Object[] entry : menuItems) {

				// Each check skips an entry when its flag is off; ids not checked here always
				// appear. funcJogo, funcGroups and funcLoterias all depend on JBAvailable.
				if (((int) (Integer) entry[0]) == R.id.funcJogo
						|| ((int) (Integer) entry[0]) == R.id.funcGroups
						|| ((int) (Integer) entry[0]) == R.id.funcLoterias)
					if (!Globals.userInfo.Region.JBAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcSeninha)
					if (!Globals.userInfo.Region.SeninhaAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcQuina)
					if (!Globals.userInfo.Region.QuininhaAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcKeno)
					if (!Globals.userInfo.Region.Keno20Available) {
						continue;
					}
				// Bingo is also hidden when GroupId is 2, and Cacada below follows the same rule.
				if (((int) (Integer) entry[0]) == R.id.funcBingo)
					if (!Globals.userInfo.Region.BingoAvailable
							|| Globals.userInfo.GroupId == 2) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcQuinaBr)
					if (!Globals.userInfo.Region.QuinaBrAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcFutebolFacil)
					if (!Globals.userInfo.Region.FutebolFacilAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcEsportes)
					if (!Globals.userInfo.Region.SportsAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcLotinha)
					if (!Globals.userInfo.Region.LotinhaAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcRifa)
					if (!Globals.userInfo.Region.RifaAvailable) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcPremiadas)
					if (!Globals.userInfo.Region.EnableWinnerTickets) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcSuper4)
					if (!Globals.userInfo.Region.Super4Available) {
						continue;
					}
				// Pick is hidden when IsTestUser is true, unlike the other entries, which are
				// hidden when a flag is false.
				if (((int) (Integer) entry[0]) == R.id.funcPick)
					if (Globals.userInfo.IsTestUser) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcClients)
					if (!Globals.userInfo.CanSeeClients) {
						continue;
					}
				if (((int) (Integer) entry[0]) == R.id.funcCacada)
					if (!Globals.userInfo.Region.CacadaAvailable || Globals.userInfo.GroupId == 2) {
						continue;
					}
				// Repeat and Premiacao stay if at least one listed game flag is on; the empty
				// block keeps them and the else skips them. The Rifa and Cacada flags are not part
				// of this test.
				if (((int) (Integer) entry[0]) == R.id.funcRepeat 
						|| ((int) (Integer) entry[0]) == R.id.funcPremiacao)
					if (Globals.userInfo.Region.JBAvailable
							|| Globals.userInfo.Region.SeninhaAvailable
							|| Globals.userInfo.Region.QuininhaAvailable
							|| Globals.userInfo.Region.Keno20Available
							|| Globals.userInfo.Region.BingoAvailable
							|| Globals.userInfo.Region.QuinaBrAvailable
							|| Globals.userInfo.Region.FutebolFacilAvailable
							|| Globals.userInfo.Region.SportsAvailable
							|| Globals.userInfo.Region.LotinhaAvailable
							|| Globals.userInfo.Region.Super4Available)
					{ }
					else {
						continue;
					}

				// The constructor takes the entry fields in the order id, drawable, string, unlike
				// the table's column order.
				GlyphButton gb = new GlyphButton(fa, (Integer) entry[0], (Integer) entry[2], (Integer) entry[1], 1);
				gb.setOnClickListener(digitClick);
				gb.setLayoutParams(lpButton);
				// Opens a new row when the previous one holds two buttons. With five kept entries
				// the rows get 2, 2 and 1 buttons, and i ends at 1. With none, no row is made.
				if (i == 2) {
					mHorizontal = new LinearLayout(fa);
					mHorizontal.setDividerPadding(20);
					mHorizontal.setWeightSum(2);
					mHorizontal.setLayoutParams(lpHorizontal);
					rootView.addView(mHorizontal);
					i = 0;
				}
				if (mHorizontal != null) {
					mHorizontal.addView(gb);
				}
				i++;
			}
			// Puts an empty view of the same weight in the second slot of an odd last row. Four
			// entries end with i at 2, so no filler is added.
			if (i < 2 && mHorizontal != null) {
				View view = new View(fa);
				view.setLayoutParams(lpButton);
				mHorizontal.addView(view);
			}
		}
	}

	/**
	 * Assigned by setListener; while it is null, clicks do nothing.
	 */
	private FragmentMenuInterface listener;

	public void setListener(FragmentMenuInterface l) {
		listener = l;
	}
}
