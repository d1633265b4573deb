<#include "header.ftlh">
<#list settings as id, setting>
<form method="post" action="/settings/update">${id} : ${setting.value}
<#if setting.value?matches("true|false")><input type="hidden" name="settingId" value="${id}"><button name="${(setting.value == "false")?then("set", "")}">Toggle</button></#if></form>
</#list>
<p>Scanner : ${scanner.state}</p>
<#if showQuit><form method="post" action="/quit"><button>Quit</button></form></#if>
