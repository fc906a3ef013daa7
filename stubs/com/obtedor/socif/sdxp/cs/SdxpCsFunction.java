// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

/** Function codes of the cs telegrams; the constant name is the JSON "function" value. */
public enum SdxpCsFunction {
	APINST(SdxpCsActionPointInstruction.class),
	APIREP(SdxpCsActionPointInstructionReply.class),
	PLASTA(SdxpCsControllerAreaStatus.class),
	FILINF(SdxpCsFillLevelInfo.class),
	FILREQ(SdxpCsFillLevelRequest.class),
	FLPINF(SdxpCsFillLevelParameterInfo.class),
	FLPREQ(SdxpCsFillLevelParameterRequest.class),
	FLPSET(SdxpCsFillLevelParameterSet.class),
	FLPSET_ACK(SdxpCsFillLevelParameterSetAcknowledgment.class),
	INFAIL(SdxpCsInstructionFailed.class),
	LOCINF(SdxpCsLocationInfo.class),
	LOCREQ(SdxpCsLocationRequest.class),
	LOPINF(SdxpCsLocationParameterInfo.class),
	LOPREQ(SdxpCsLocationParameterRequest.class),
	LOPSET(SdxpCsLocationParameterSet.class),
	LOPSET_ACK(SdxpCsLocationParameterSetAcknowledgment.class),
	LUDELE(SdxpCsLuDelete.class),
	LUDISA(SdxpCsLuDisappeared.class),
	LUDISA_ACK(SdxpCsLuDisappearedAcknowledgment.class),
	LUINFO(SdxpCsLuInfo.class),
	LUINFO_ACK(SdxpCsLuInfoAcknowledgment.class),
	LUIREQ(SdxpCsLuInfoRequest.class),
	LUISET(SdxpCsLuInfoSet.class),
	PCMINF(SdxpCsParameterChangeMarkInfo.class),
	PCMREQ(SdxpCsParameterChangeMarkRequest.class),
	PCMSET(SdxpCsParameterChangeMarkSet.class),
	PCMSET_ACK(SdxpCsParameterChangeMarkSetAcknowledgment.class),
	PLVINF(SdxpCsPlantVariableInfo.class),
	PLVINF_ACK(SdxpCsPlantVariableInfoAcknowledgment.class),
	PVPINF(SdxpCsPlantVariableParameterInfo.class),
	PVPREQ(SdxpCsPlantVariableParameterRequest.class),
	PLVREQ(SdxpCsPlantVariableRequest.class),
	PLVSET(SdxpCsPlantVariableSet.class),
	PLVSET_ACK(SdxpCsPlantVariableSetAcknowledgment.class),
	POIINF(SdxpCsPointOfInterestInfo.class),
	POIINF_ACK(SdxpCsPointOfInterestInfoAcknowledgment.class),
	PRISET(SdxpCsPreInstructionSet.class),
	PRISET_ACK(SdxpCsPreInstructionSetAcknowledgment.class),
	RPINFO(SdxpCsReportingPointInfo.class),
	RPIREP(SdxpCsReportingPointInstructionReply.class),
	RPLEAV(SdxpCsReportingPointLeave.class),
	RPLEAV_ACK(SdxpCsReportingPointLeaveAcknowledgment.class),
	SEGINF(SdxpCsSegmentPointInfo.class),
	SEGREP(SdxpCsSegmentPointReply.class),
	SEGREQ(SdxpCsSegmentPointRequest.class);

	private final Class<? extends SdxpTelegram> telegramClass;

	SdxpCsFunction(Class<? extends SdxpTelegram> telegramClass) { this.telegramClass = telegramClass; }

	public Class<? extends SdxpTelegram> getTelegramClass() { return telegramClass; }
}
