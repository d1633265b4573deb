<#include "header.ftlh">
<#list songs as song><p><a href="/song/view?songId=${song.id.value?c}">${song.name}</a></p></#list>
