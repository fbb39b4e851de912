/*
 * Holds master data lists and single settings, and turns ids into display values by scanning those
 * lists. Every lookup follows one pattern: a null id or a null list returns a default at once;
 * otherwise the list is walked in order and the first entry whose id matches wins. Text lookups
 * fall back to "", getPriceType to null, and the company and bank lookups to a new empty object.
 * The lists are public fields, so until they are filled each lookup just returns its default.
 */
package com.mivalio.worker.mst.model;

import android.text.Spanned;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MasterDataDto extends BaseModel {

	public BigDecimal ver;
	public String type;
	public List<MstMessageCo> msg;// 公用提示消息信息

	/**
	 * 配置文件获取消息提示接口
	 *
	 * @param msg_id
	 * 消息提示id
	 * @return 返回消息提示
	 */
	public String getMsg(String msg_id) {
		// Either argument being null ends the search with an empty string, so getMsg(null) and a
		// call made before msg is set both give "".
		if (msg_id == null || msg == null) {
			return "";
		}
		// Linear scan in list order: with duplicate ids the first entry wins, and String.equals
		// makes the match exact and case-sensitive. A matched entry whose txt is null returns
		// null, not "".
		for (MstMessageCo p : msg) {
			if (msg_id.equals(p.getMsgId())) {
				return p.getTxt();
			}
		}
		return "";
	}


	public List<MstCrCutPaymentTypeCo> cutPaymentType;//(cr_cut_payment_type_co)=[cr_id;,cut_pay_typ;cut_pay_typ_txt]
	public List<MstIncomeTypeCo> incomeType;//(income_type_co)=[cr_id;,income_type;income_type_txt]
	public List<MstCrCnlSndOrdRsnCo> crCnlSndOrdRsn;//取消司机拟发单原因(cr_cnl_snd_ord_rsn_co)=[rsn_id; rsn_id_txt]
	public List<MstCuCnlSndOrdRsnCo> cuCnlSndOrdRsn;//取消用户发单原因(cu_cnl_snd_ord_rsn_co)=[rsn_id; rsn_id_txt]
	public String getCloseWorkerReson(String RsnId){
		if(RsnId==null||crCnlSndOrdRsn==null){
			return "";
		}
		for(MstCrCnlSndOrdRsnCo p:crCnlSndOrdRsn){
			if(RsnId.equals(p.getRsnId()))
				return p.getTxt();
		}
		return "";
	}
	/**
	 * Reads cuCnlSndOrdRsn instead of crCnlSndOrdRsn, so the two reason lists never mix: an id
	 * present only in the worker list gives "" here.
	 */
	public String getCloseUserReson(String RsnId){
		if(RsnId==null||cuCnlSndOrdRsn==null){
			return "";
		}
		for(MstCuCnlSndOrdRsnCo p:cuCnlSndOrdRsn){
			if(RsnId.equals(p.getRsnId()))
				return p.getTxt();
		}
		return "";
	}
   public String getInGoldType(String typeId){
	   if(typeId==null||incomeType==null){
		   return "";
	   }
	   for(MstIncomeTypeCo p:incomeType){
		   if(typeId.equals(p.getTypeId())){
			   return p.getTxt();
		   }
	   }
	   return  "";
   }
    public String getOutGoldType(String typeId){
        if(typeId==null||cutPaymentType==null){
            return "";
        }
        for(MstCrCutPaymentTypeCo p:cutPaymentType){
            if(typeId.equals(p.getTypeId())){
                return p.getTxt();
            }
        }
        return  "";
    }
	public List<MstSndOrdStatCo> sndOrdStat;// 司机（出租车）订单列表状态(snd_ord_stat_co)=[stat_id; txt]

	public String getSendState(String	StatId) {
		if (StatId == null || sndOrdStat == null) {
			return "";
		}
		for (MstSndOrdStatCo p : sndOrdStat) {
			if(StatId.equals(p.getStatId()))
				return p.getTxt();
		}
		return "";
	}

	public List<MstWdOrdStatCo> wdOrdStat;// 提现申请单显示状态(cr_wd_ord_stat_co)=[stat_id; txt]
	public List<MstUsrStatCo> usrStat;// 用户状态(usr_stat_co)=[stat_id; txt]
	public String getWithdrawalStat(String statId) {
		if (statId == null || wdOrdStat == null) {
			return "";
		}
		for (MstWdOrdStatCo p : wdOrdStat) {
			if(statId.equals(p.getStatId()))
				return p.getTxt();
		}
		return "";
	}

	public List<MstUsrTypeCo> usrType;// 用户类型信息(usr_type_co)=[usr_typ_id; txt]

	public List<MstBankInfoCo> bankInfo;// 客户端可供选择的银行信息(bank_inf_co)=[cr_id; bank_id; txt]
	public MstAndroidCrUpdPathCo androidCrUpd;// Android 更新信息(android_cr_upd_path_co)=[ver; cur_ver; path]
	public MstCrVerCo crVer;// 检查是否需要强制更新(cr_ver_co)=[ver; cur_ver; upd_flg]
	public MstCrShareDescCo crShareDesc;// 分享内容信息(cr_share_desc_co)=[ver; title; txt]
	public List<MstExpPriTypeCo> priType;// 价格说明信息(priTye)=[ver; pri_typ_id; txt]

	/**
	 * Unlike the text lookups, a miss or null input returns null, so callers must null-check the
	 * result.
	 */
	public Spanned getPriceType(String type_id) {
		if (type_id == null || priType == null) {
			return null;
		}
		for (MstExpPriTypeCo p : priType) {

			if (type_id.equals(p.getTypeId())) {
				// With a non-blank comment, the result is a second line. For example, txt "Base"
				// and comment "Night" give blackBig("Base") + "<br>" + gray("Night"), which is
				// parsed once so the <br> becomes a line break.
				String comment = StringUtils.isNotBlank(p.getComment()) ? ("<br>" + MyHtml.gray(p.getComment())) : "";
				String html = MyHtml.blackBig(p.getTxt()) + comment;
				return MyHtml.T(html);
			}
		}
		return null;
	}

	public MstCrCnlCntCo crCnlCnt;// 每日取消拟发单次数限制(cr_cnl_cnt_co)=[ver; day_cnl_cnt]

	public MstSndPushSoundPathCo sndPushSoundPath;// 拟发单推送声音地址(snd_push_sound_path_co)=[ver; path]

	public MstCrAutoRejTimeCo crAutoRejTm;// 系统自动拒单时间(cr_auto_rej_tm_co)=[ver; tm]

	public MstKeepOlHeartTimeCo keepHeartTime;// 司机在线状态发送心跳间隔限制(keepHeartTimeCo1)=[ver; tm]

	public List<MstCustomPriceCompCo> customComp;// 专车、综合订单的公司列表(custom_price_comp_co)=[ver; comp_id...]
	public List<MstExpCompCo> expComp;// 公司信息(exp_comp_co)=[comp_id; comp_name...]
	public MstCrRevOrdCntCo crRevOrdCnt;// 司机接单信息(cr_rev_ord_cnt_co)=[ver;tm;cnt]
	public MstCrReRevOrdTimeCo crReRevOrdTm;// 司机再次接单时间(cr_re_rev_ord_tmCo)=[ver; tm]

	public MstSndOrdCnlTimeCo sndOrdCnlTm;// 拟发单被司机或用户取消或系统自动拒单后，此单进入此tm内不可取出(snd_ord_cnl_tm_co)=[ver;tm]

	public MstCrWdLimCo crWdLim;// 提现金额限制(cr_wd_lim_co)=[ver; amt]

	public MstSrvMtnTimeCo srvMtnTm;// (srv_mtn_co)=[ver; bd_tm; smd_tm; ed_tm;msg]

	public MstCrSndOrdSaveDaysCo crSndOrdSaveDays;// 司机拟发单保存天数(cr_snd_ord_save_days)=[ver; days]

	/**
	 * BigDecimal.equals also compares scale, so 5 and 5.0 do not match here, unlike in
	 * isKuaidiCompany. A miss returns a new empty MstExpCompCo, so the result is never null, but
	 * it is also not one of the list's entries.
	 */
	public MstExpCompCo getCompanyById(BigDecimal id) {
		if (id == null || expComp == null) {
			return new MstExpCompCo();
		}
		for (MstExpCompCo p : expComp) {
			if (id.equals(p.getCompId()))
				return p;
		}
		return new MstExpCompCo();
	}

	public MstExpCompCo getCompanyByName(String name) {
		if (name == null || expComp == null) {
			return new MstExpCompCo();
		}
		for (MstExpCompCo p : expComp) {
			if (name.equals(p.getCompName()))
				return p;
		}
		return new MstExpCompCo();
	}

	/**
	 * Uses the same fallback as the company lookups: a new empty MstBankInfoCo on null input or no
	 * match.
	 */
	public MstBankInfoCo getBank(String bankid){
		if (bankid == null || bankInfo == null) {
			return new MstBankInfoCo();
		}
		for (MstBankInfoCo p : bankInfo) {
			if (bankid.equals(p.getBankId()))
				return p;
		}
		return new MstBankInfoCo();
	}

	/**
	 * 判断公司是否不在自定义价格公司列表中
	 *
	 * @param company_id
	 *            公司id
	 * @return 公司id为空、列表为空或公司不在列表中时返回 true，否则返回 false
	 */
	public boolean isKuaidiCompany(BigDecimal company_id) {
		if (company_id == null || customComp == null) {
			return true;
		}
		for (MstCustomPriceCompCo p : customComp) {
			// compareTo ignores scale, so an id of 5 matches a listed 5.0; any match makes the
			// method return false.
			if (company_id.compareTo(p.getCompId()) == 0) {
				return false;
			}
		}
		return true;
	}

}
