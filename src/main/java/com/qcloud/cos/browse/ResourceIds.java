/*
 * Groups the integer resource ids that the browse screens pass to Android APIs taking an id.
 * AclSheetFragment hands privateAclText, publicReadAclText and defaultAclText to TextView.setText
 * whenever its selected ACL changes. Every field is a public static final int initialised with a
 * literal, so it is a compile-time constant that javac copies into each class that uses it.
 * Changing a value here therefore takes effect in a caller only once that caller is recompiled.
 * Each value must match a string resource packaged with the app, because setText(int) throws
 * Resources.NotFoundException for an id it cannot resolve.
 */
package com.qcloud.cos.browse;

// String resource ids.
public final class ResourceIds
{
    public static final int resIdA = 2131820761;
    public static final int resIdA0 = 2131821035;
    public static final int resIdA1 = 2131821315;
    public static final int resIdA2 = 2131821517;
    public static final int resIdB = 2131820762;
    public static final int resIdB0 = 2131821037;
    public static final int resIdB1 = 2131821322;
    public static final int resIdB2 = 2131821518;
    public static final int resIdC = 2131820769;
    public static final int resIdC0 = 2131821038;
    public static final int resIdC1 = 2131821328;
    public static final int resIdC2 = 2131821519;
    public static final int resIdD = 2131820772;
    public static final int resIdD0 = 2131821041;
    public static final int resIdD1 = 2131821330;
    public static final int resIdD2 = 2131821525;
    public static final int resIdE = 2131820787;
    public static final int resIdE0 = 2131821045;
    public static final int resIdE1 = 2131821331;
    public static final int resIdE2 = 2131821529;
    public static final int resIdF = 2131820788;
    public static final int resIdF0 = 2131821047;
    public static final int resIdF1 = 2131821335;
    public static final int resIdF2 = 2131821530;
    public static final int resIdG = 2131820790;
    public static final int resIdG0 = 2131821056;
    public static final int resIdG1 = 2131821342;
    public static final int resIdG2 = 2131821542;
    public static final int resIdH = 2131820794;
    public static final int resIdH0 = 2131821057;
    /**
     * Description shown by AclSheetFragment.updateDescription when the private option is selected.
     */
    public static final int privateAclText = 2131821354;
    public static final int resIdH2 = 2131821543;
    public static final int resIdI = 2131820810;
    public static final int resIdI0 = 2131821063;
    public static final int resIdI1 = 2131821355;
    public static final int resIdI2 = 2131821545;
    public static final int resIdJ = 2131820815;
    public static final int resIdJ0 = 2131821068;
    public static final int resIdJ1 = 2131821356;
    public static final int resIdJ2 = 2131821547;
    public static final int resIdK = 2131820816;
    public static final int resIdK0 = 2131821069;
    public static final int resIdK1 = 2131821372;
    public static final int resIdK2 = 2131821551;
    public static final int resIdL = 2131820819;
    public static final int resIdL0 = 2131821073;
    public static final int resIdL1 = 2131821373;
    public static final int resIdL2 = 2131821556;
    public static final int resIdM = 2131820820;
    public static final int resIdM0 = 2131821075;
    /**
     * Description shown by AclSheetFragment.updateDescription when the public-read option is
     * selected.
     */
    public static final int publicReadAclText = 2131821374;
    public static final int resIdM2 = 2131821558;
    public static final int resIdN = 2131820821;
    public static final int resIdN0 = 2131821076;
    public static final int resIdN1 = 2131821375;
    public static final int resIdN2 = 2131821559;
    public static final int resIdO = 2131820825;
    public static final int resIdO0 = 2131821082;
    public static final int resIdO1 = 2131821376;
    public static final int resIdO2 = 2131821560;
    public static final int resIdP = 2131820826;
    public static final int resIdP0 = 2131821083;
    public static final int resIdP1 = 2131821377;
    public static final int resIdP2 = 2131821564;
    public static final int resIdQ = 2131820827;
    public static final int resIdQ0 = 2131821084;
    public static final int resIdQ1 = 2131821380;
    public static final int resIdQ2 = 2131821565;
    public static final int resIdR = 2131820830;
    public static final int resIdR0 = 2131821085;
    public static final int resIdR1 = 2131821384;
    public static final int resIdR2 = 2131821575;
    public static final int resIdS = 2131820831;
    public static final int resIdS0 = 2131821086;
    public static final int resIdS1 = 2131821401;
    public static final int resIdS2 = 2131821582;
    public static final int resIdT = 2131820835;
    public static final int resIdT0 = 2131821087;
    public static final int resIdT1 = 2131821411;
    public static final int resIdT2 = 2131821604;
    public static final int resIdU = 2131820836;
    public static final int resIdU0 = 2131821088;
    public static final int resIdU1 = 2131821418;
    public static final int resIdU2 = 2131821605;
    public static final int resIdV = 2131820838;
    public static final int resIdV0 = 2131821089;
    public static final int resIdV1 = 2131821451;
    public static final int resIdV2 = 2131821606;
    public static final int resIdW = 2131820839;
    public static final int resIdW0 = 2131821090;
    public static final int resIdW1 = 2131821452;
    public static final int resIdW2 = 2131821607;
    public static final int resIdX = 2131820845;
    public static final int resIdX0 = 2131821091;
    public static final int resIdX1 = 2131821453;
    public static final int resIdX2 = 2131821610;
    public static final int resIdY = 2131820846;
    public static final int resIdY0 = 2131821102;
    public static final int resIdY1 = 2131821454;
    public static final int resIdY2 = 2131821623;
    public static final int resIdZ = 2131820847;
    public static final int resIdZ0 = 2131821107;
    public static final int resIdZ1 = 2131821455;
    public static final int resIdZ2 = 2131821624;
    public static final int resIdLowerA = 2131820612;
    public static final int resIdLowerA0 = 2131820848;
    public static final int resIdLowerA1 = 2131821109;
    public static final int resIdLowerA2 = 2131821456;
    public static final int resIdLowerA3 = 2131821625;
    public static final int resIdLowerB = 2131820613;
    public static final int resIdLowerB0 = 2131820849;
    public static final int resIdLowerB1 = 2131821110;
    public static final int resIdLowerB2 = 2131821457;
    public static final int resIdLowerB3 = 2131821626;
    public static final int resIdLowerC = 2131820614;
    public static final int resIdLowerC0 = 2131820850;
    public static final int resIdLowerC1 = 2131821111;
    public static final int resIdLowerC2 = 2131821458;
    public static final int resIdLowerC3 = 2131821627;
    public static final int resIdLowerD = 2131820615;
    public static final int resIdLowerD0 = 2131820852;
    public static final int resIdLowerD1 = 2131821112;
    public static final int resIdLowerD2 = 2131821459;
    public static final int resIdLowerE = 2131820616;
    public static final int resIdLowerE0 = 2131820854;
    public static final int resIdLowerE1 = 2131821156;
    public static final int resIdLowerE2 = 2131821460;
    public static final int resIdLowerF = 2131820617;
    public static final int resIdLowerF0 = 2131820877;
    public static final int resIdLowerF1 = 2131821179;
    public static final int resIdLowerF2 = 2131821461;
    public static final int resIdLowerG = 2131820618;
    public static final int resIdLowerG0 = 2131820879;
    public static final int resIdLowerG1 = 2131821184;
    public static final int resIdLowerG2 = 2131821466;
    public static final int resIdLowerH = 2131820619;
    public static final int resIdLowerH0 = 2131820880;
    public static final int resIdLowerH1 = 2131821229;
    public static final int resIdLowerH2 = 2131821467;
    public static final int resIdLowerI = 2131820620;
    public static final int resIdLowerI0 = 2131820882;
    public static final int resIdLowerI1 = 2131821232;
    public static final int resIdLowerI2 = 2131821468;
    public static final int resIdLowerJ = 2131820653;
    public static final int resIdLowerJ0 = 2131820885;
    public static final int resIdLowerJ1 = 2131821244;
    public static final int resIdLowerJ2 = 2131821469;
    public static final int resIdLowerK = 2131820657;
    public static final int resIdLowerK0 = 2131820886;
    public static final int resIdLowerK1 = 2131821249;
    public static final int resIdLowerK2 = 2131821473;
    public static final int resIdLowerL = 2131820659;
    public static final int resIdLowerL0 = 2131820887;
    public static final int resIdLowerL1 = 2131821253;
    public static final int resIdLowerL2 = 2131821474;
    public static final int resIdLowerM = 2131820664;
    public static final int resIdLowerM0 = 2131820888;
    public static final int resIdLowerM1 = 2131821267;
    public static final int resIdLowerM2 = 2131821475;
    public static final int resIdLowerN = 2131820665;
    public static final int resIdLowerN0 = 2131820889;
    public static final int resIdLowerN1 = 2131821268;
    public static final int resIdLowerN2 = 2131821476;
    public static final int resIdLowerO = 2131820666;
    public static final int resIdLowerO0 = 2131820894;
    public static final int resIdLowerO1 = 2131821270;
    public static final int resIdLowerO2 = 2131821477;
    public static final int resIdLowerP = 2131820670;
    public static final int resIdLowerP0 = 2131820895;
    public static final int resIdLowerP1 = 2131821271;
    public static final int resIdLowerP2 = 2131821478;
    public static final int resIdLowerQ = 2131820700;
    public static final int resIdLowerQ0 = 2131820897;
    public static final int resIdLowerQ1 = 2131821273;
    public static final int resIdLowerQ2 = 2131821493;
    public static final int resIdLowerR = 2131820712;
    public static final int resIdLowerR0 = 2131820900;
    public static final int resIdLowerR1 = 2131821274;
    public static final int resIdLowerR2 = 2131821494;
    public static final int resIdLowerS = 2131820713;
    public static final int resIdLowerS0 = 2131820915;
    public static final int resIdLowerS1 = 2131821275;
    public static final int resIdLowerS2 = 2131821497;
    public static final int resIdLowerT = 2131820716;
    public static final int resIdLowerT0 = 2131820919;
    public static final int resIdLowerT1 = 2131821276;
    public static final int resIdLowerT2 = 2131821498;
    public static final int resIdLowerU = 2131820752;
    public static final int resIdLowerU0 = 2131820920;
    public static final int resIdLowerU1 = 2131821277;
    public static final int resIdLowerU2 = 2131821499;
    public static final int resIdLowerV = 2131820755;
    public static final int resIdLowerV0 = 2131820921;
    public static final int resIdLowerV1 = 2131821281;
    public static final int resIdLowerV2 = 2131821500;
    public static final int resIdLowerW = 2131820757;
    public static final int resIdLowerW0 = 2131820922;
    public static final int resIdLowerW1 = 2131821290;
    public static final int resIdLowerW2 = 2131821501;
    public static final int resIdLowerX = 2131820758;
    public static final int resIdLowerX0 = 2131820923;
    public static final int resIdLowerX1 = 2131821297;
    public static final int resIdLowerX2 = 2131821502;
    public static final int resIdLowerY = 2131820759;
    public static final int resIdLowerY0 = 2131820924;
    /**
     * Description shown by AclSheetFragment.updateDescription when the default option is selected.
     */
    public static final int defaultAclText = 2131821311;
    public static final int resIdLowerY2 = 2131821503;
    public static final int resIdLowerZ = 2131820760;
    public static final int resIdLowerZ0 = 2131820966;
    public static final int resIdLowerZ1 = 2131821312;
    public static final int resIdLowerZ2 = 2131821506;
}
