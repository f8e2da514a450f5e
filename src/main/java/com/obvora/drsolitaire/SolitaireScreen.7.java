package com.obvora.drsolitaire;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;
import core.app.base.impl.GameScreen;

public class SolitaireScreen extends GameScreen implements View.OnTouchListener, GestureDetector.OnGestureListener {
	float cardWidth;
	String[] labels;	
	
	boolean visible;
	
	/**
	 * Builds a fresh 237-entry array on every call and replaces the previous one, so anything
	 * still holding the old array keeps the old strings. Resources.getString resolves against the
	 * activity's current configuration. Names therefore follow the locale in effect when this
	 * runs, and a locale change shows up only after calling it again.
	 */
	void loadCountryNames() {
		// Needs a live activity. Any missing string id makes getString throw
		// Resources.NotFoundException, which leaves labels pointing at a partly filled array.
		Resources r = activity.getResources();
		// The length fixes the valid index range at 0..236. Reading any other index throws
		// ArrayIndexOutOfBoundsException, and an index that is never assigned reads null, so the
		// length and the highest assignment below must change together.
		labels = new String[237];
		// Country names by flag index; several slots reuse the United Nations name.
		labels[0] = r.getString(R.string.UnitedNations);
		// Slots 0, 1, 10, 14, 40, 46, 48, 63, 67, 100, 143, 146, 153, 154, 156, 158, 171, 180, 189
		// and 221 all hold the United Nations name. They keep their positions so the indices after
		// them stay put.
		labels[1] = r.getString(R.string.UnitedNations);
		labels[2] = r.getString(R.string.Albania);
		labels[3] = r.getString(R.string.Algeria);
		labels[4] = r.getString(R.string.AmericanSamoa);
		labels[5] = r.getString(R.string.Andorra);
		labels[6] = r.getString(R.string.Angola);
		labels[7] = r.getString(R.string.Anguilla);
		labels[8] = r.getString(R.string.Antarctica);
		labels[9] = r.getString(R.string.AntiguaAndBarbuda);
		labels[10] = r.getString(R.string.UnitedNations);
		labels[11] = r.getString(R.string.Argentina);
		labels[12] = r.getString(R.string.Armenia);
		labels[13] = r.getString(R.string.Aruba);
		labels[14] = r.getString(R.string.UnitedNations);
		labels[15] = r.getString(R.string.Australia);
		labels[16] = r.getString(R.string.Austria);
		labels[17] = r.getString(R.string.Azerbaijan);
		labels[18] = r.getString(R.string.Bahamas);
		labels[19] = r.getString(R.string.Bahrain);
		labels[20] = r.getString(R.string.Bangladesh);
		labels[21] = r.getString(R.string.Barbados);
		labels[22] = r.getString(R.string.Belarus);
		labels[23] = r.getString(R.string.Belgium);
		labels[24] = r.getString(R.string.Belize);
		labels[25] = r.getString(R.string.Benin);
		labels[26] = r.getString(R.string.Bermuda);
		labels[27] = r.getString(R.string.Bhutan);
		labels[28] = r.getString(R.string.Bolivia);
		labels[29] = r.getString(R.string.BosniaAndHerzegovina);
		labels[30] = r.getString(R.string.Botswana);
		labels[31] = r.getString(R.string.Brazil);
		// Congo at 50 and DRCongo at 51 are separate string ids. Keep them distinct so the two
		// indices do not merge into one name.
		labels[32] = r.getString(R.string.Brunei);
		labels[33] = r.getString(R.string.Bulgaria);
		labels[34] = r.getString(R.string.BurkinaFaso);
		labels[35] = r.getString(R.string.Burundi);
		labels[36] = r.getString(R.string.Cambodia);
		labels[37] = r.getString(R.string.Cameroon);
		labels[38] = r.getString(R.string.Canada);
		labels[39] = r.getString(R.string.CapeVerde);
		labels[40] = r.getString(R.string.UnitedNations);
		labels[41] = r.getString(R.string.CaymanIslands);
		labels[42] = r.getString(R.string.CentralAfricanRepublic);
		labels[43] = r.getString(R.string.Chad);
		labels[44] = r.getString(R.string.Chile);
		labels[45] = r.getString(R.string.China);
		labels[46] = r.getString(R.string.UnitedNations);
		labels[47] = r.getString(R.string.Colombia);
		labels[48] = r.getString(R.string.UnitedNations);
		labels[49] = r.getString(R.string.Comoros);
		labels[50] = r.getString(R.string.Congo);
		labels[51] = r.getString(R.string.DRCongo);
		labels[52] = r.getString(R.string.CookIslands);
		labels[53] = r.getString(R.string.CostaRica);
		labels[54] = r.getString(R.string.CoteDlvoire);
		labels[55] = r.getString(R.string.Croatia);
		labels[56] = r.getString(R.string.Cuba);
		labels[57] = r.getString(R.string.Cyprus);
		labels[58] = r.getString(R.string.CzechRepublic);
		labels[59] = r.getString(R.string.Denmark);
		labels[60] = r.getString(R.string.Djibouti);
		labels[61] = r.getString(R.string.Dominica);
		labels[62] = r.getString(R.string.DominicanRepublic);
		labels[63] = r.getString(R.string.UnitedNations);
		labels[64] = r.getString(R.string.Ecuador);
		labels[65] = r.getString(R.string.Egypt);
		labels[66] = r.getString(R.string.ElSalvador);
		labels[67] = r.getString(R.string.UnitedNations);
		labels[68] = r.getString(R.string.EquatorialGuinea);
		labels[69] = r.getString(R.string.Eritrea);
		labels[70] = r.getString(R.string.Estonia);
		labels[71] = r.getString(R.string.Ethiopia);
		labels[72] = r.getString(R.string.EuropeanUnion);
		labels[73] = r.getString(R.string.FaroeIslands);
		labels[74] = r.getString(R.string.Fiji);
		labels[75] = r.getString(R.string.Finland);
		labels[76] = r.getString(R.string.France);
		labels[77] = r.getString(R.string.Gabon);
		labels[78] = r.getString(R.string.Gambia);
		labels[79] = r.getString(R.string.Georgia);
		labels[80] = r.getString(R.string.Germany);
		labels[81] = r.getString(R.string.Ghana);
		labels[82] = r.getString(R.string.Gibraltar);
		labels[83] = r.getString(R.string.Greece);
		labels[84] = r.getString(R.string.Grenada);
		labels[85] = r.getString(R.string.Guam);
		labels[86] = r.getString(R.string.Guatemala);
		labels[87] = r.getString(R.string.Guinea);
		labels[88] = r.getString(R.string.GuineaBissau);
		labels[89] = r.getString(R.string.Guyana);
		labels[90] = r.getString(R.string.Haiti);
		labels[91] = r.getString(R.string.Honduras);
		labels[92] = r.getString(R.string.HongKong);
		labels[93] = r.getString(R.string.Hungary);
		labels[94] = r.getString(R.string.Iceland);
		labels[95] = r.getString(R.string.India);
		labels[96] = r.getString(R.string.Indonesia);
		labels[97] = r.getString(R.string.Iran);
		labels[98] = r.getString(R.string.Iraq);
		labels[99] = r.getString(R.string.Ireland);
		labels[100] = r.getString(R.string.UnitedNations);
		labels[101] = r.getString(R.string.Israel);
		labels[102] = r.getString(R.string.Italy);
		labels[103] = r.getString(R.string.Jamaica);
		labels[104] = r.getString(R.string.Japan);
		labels[105] = r.getString(R.string.Jersey);
		labels[106] = r.getString(R.string.Jordan);
		labels[107] = r.getString(R.string.Kazakhstan);
		labels[108] = r.getString(R.string.Kenya);
		labels[109] = r.getString(R.string.Kiribati);
		labels[110] = r.getString(R.string.Kuwait);
		labels[111] = r.getString(R.string.Kyrgyzstan);
		labels[112] = r.getString(R.string.Laos);
		labels[113] = r.getString(R.string.Latvia);
		labels[114] = r.getString(R.string.Lebanon);
		labels[115] = r.getString(R.string.Lesotho);
		labels[116] = r.getString(R.string.Liberia);
		labels[117] = r.getString(R.string.Libya);
		labels[118] = r.getString(R.string.Liechtenstein);
		labels[119] = r.getString(R.string.Lithuania);
		labels[120] = r.getString(R.string.Luxembourg);
		labels[121] = r.getString(R.string.Macau);
		labels[122] = r.getString(R.string.Macedonia);
		labels[123] = r.getString(R.string.Madagascar);
		labels[124] = r.getString(R.string.Malawi);
		labels[125] = r.getString(R.string.Malaysia);
		labels[126] = r.getString(R.string.Maldives);
		labels[127] = r.getString(R.string.Mali);
		labels[128] = r.getString(R.string.Malta);
		labels[129] = r.getString(R.string.MarshallIslands);
		labels[130] = r.getString(R.string.Mauritania);
		labels[131] = r.getString(R.string.Mauritius);
		labels[132] = r.getString(R.string.Mexico);
		labels[133] = r.getString(R.string.Micronesia);
		labels[134] = r.getString(R.string.Moldova);
		labels[135] = r.getString(R.string.Monaco);
		labels[136] = r.getString(R.string.Mongolia);
		labels[137] = r.getString(R.string.Montenegro);
		labels[138] = r.getString(R.string.Montserrat);
		labels[139] = r.getString(R.string.Morocco);
		labels[140] = r.getString(R.string.Mozambique);
		labels[141] = r.getString(R.string.Myanmar);
		labels[142] = r.getString(R.string.Namibia);
		labels[143] = r.getString(R.string.UnitedNations);
		labels[144] = r.getString(R.string.Nauru);
		labels[145] = r.getString(R.string.Nepal);
		labels[146] = r.getString(R.string.UnitedNations);
		labels[147] = r.getString(R.string.Netherlands);
		labels[148] = r.getString(R.string.NewZealand);
		labels[149] = r.getString(R.string.Nicaragua);
		labels[150] = r.getString(R.string.Niger);
		labels[151] = r.getString(R.string.Nigeria);
		labels[152] = r.getString(R.string.NorthKorea);
		labels[153] = r.getString(R.string.UnitedNations);
		labels[154] = r.getString(R.string.UnitedNations);
		labels[155] = r.getString(R.string.Norway);
		labels[156] = r.getString(R.string.UnitedNations);
		labels[157] = r.getString(R.string.Oman);
		labels[158] = r.getString(R.string.UnitedNations);
		labels[159] = r.getString(R.string.Pakistan);
		labels[160] = r.getString(R.string.Palau);
		labels[161] = r.getString(R.string.Palestine);
		labels[162] = r.getString(R.string.Panama);
		labels[163] = r.getString(R.string.PapuaNewGuinea);
		labels[164] = r.getString(R.string.Paraguay);
		labels[165] = r.getString(R.string.Peru);
		labels[166] = r.getString(R.string.Philippines);
		labels[167] = r.getString(R.string.Poland);
		labels[168] = r.getString(R.string.Portugal);
		labels[169] = r.getString(R.string.PuertoRico);
		labels[170] = r.getString(R.string.Qatar);
		labels[171] = r.getString(R.string.UnitedNations);
		labels[172] = r.getString(R.string.Romania);
		// The Korea string id sits here among the names that start with S, while NorthKorea is at
		// 152. The index is what counts, not the alphabetical place of the id.
		labels[173] = r.getString(R.string.Russia);
		labels[174] = r.getString(R.string.Rwanda);
		labels[175] = r.getString(R.string.SaintLucia);
		labels[176] = r.getString(R.string.Samoa);
		labels[177] = r.getString(R.string.SanMarino);
		labels[178] = r.getString(R.string.SaoTomeAndPrincipe);
		labels[179] = r.getString(R.string.SaudiArabia);
		labels[180] = r.getString(R.string.UnitedNations);
		labels[181] = r.getString(R.string.Senegal);
		labels[182] = r.getString(R.string.Serbia);
		labels[183] = r.getString(R.string.Seychelles);
		// FrenchPolynesia is out of alphabetical order between Syria and Taiwan. A later index
		// must not be "fixed" by moving this line, because that would shift the names of indices
		// 203 onward.
		labels[184] = r.getString(R.string.SierraLeone);
		labels[185] = r.getString(R.string.Singapore);
		labels[186] = r.getString(R.string.Slovakia);
		labels[187] = r.getString(R.string.Slovenia);
		labels[188] = r.getString(R.string.SolomonIslands);
		labels[189] = r.getString(R.string.UnitedNations);
		labels[190] = r.getString(R.string.Somalia);
		labels[191] = r.getString(R.string.SouthAfrica);
		labels[192] = r.getString(R.string.Korea);
		labels[193] = r.getString(R.string.Spain);
		labels[194] = r.getString(R.string.SriLanka);
		labels[195] = r.getString(R.string.SaintKittsAndNevis);
		labels[196] = r.getString(R.string.SaintVincentAndTheGrenadines);
		labels[197] = r.getString(R.string.Sudan);
		labels[198] = r.getString(R.string.Suriname);
		labels[199] = r.getString(R.string.Swaziland);
		labels[200] = r.getString(R.string.Sweden);
		labels[201] = r.getString(R.string.Switzerland);
		labels[202] = r.getString(R.string.Syria);
		labels[203] = r.getString(R.string.FrenchPolynesia);
		labels[204] = r.getString(R.string.Taiwan);
		labels[205] = r.getString(R.string.Tajikistan);
		labels[206] = r.getString(R.string.Tanzania);
		labels[207] = r.getString(R.string.Thailand);
		labels[208] = r.getString(R.string.TimorLeste);
		labels[209] = r.getString(R.string.Togo);
		// VirginIslands at 229 and VirginIslandsUS at 230 are different ids. Swapping them
		// silently swaps the names shown for those two indices.
		labels[210] = r.getString(R.string.Tonga);
		labels[211] = r.getString(R.string.TrinidadAndTobago);
		// Greenland sits here, after the Virgin Islands entries, out of alphabetical order. Its
		// index is 231 regardless of its name.
		labels[212] = r.getString(R.string.Tunisia);
		labels[213] = r.getString(R.string.Turkey);
		labels[214] = r.getString(R.string.Turkmenistan);
		labels[215] = r.getString(R.string.TurksAndCaicosIslands);
		labels[216] = r.getString(R.string.Tuvalu);
		labels[217] = r.getString(R.string.Uganda);
		labels[218] = r.getString(R.string.Ukraine);
		labels[219] = r.getString(R.string.UnitedArabEmirates);
		labels[220] = r.getString(R.string.UnitedKingdom);
		labels[221] = r.getString(R.string.UnitedNations);
		labels[222] = r.getString(R.string.UnitedStates);
		labels[223] = r.getString(R.string.Uruguay);
		labels[224] = r.getString(R.string.Uzbekistan);
		labels[225] = r.getString(R.string.Vanuatu);
		labels[226] = r.getString(R.string.VaticanCityState);
		labels[227] = r.getString(R.string.Venezuela);
		labels[228] = r.getString(R.string.VietNam);
		labels[229] = r.getString(R.string.VirginIslands);
		labels[230] = r.getString(R.string.VirginIslandsUS);
		labels[231] = r.getString(R.string.Greenland);
		labels[232] = r.getString(R.string.WesternSahara);
		labels[233] = r.getString(R.string.Yemen);
		labels[234] = r.getString(R.string.Zambia);
		labels[235] = r.getString(R.string.Zimbabwe);
		// Afghanistan comes last as index 236 instead of leading the list. This is the highest
		// valid index, and it must stay equal to the array length minus one.
		labels[236] = r.getString(R.string.Afghanistan);
	}

}
