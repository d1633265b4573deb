<#include "header.ftlh">
<h1>${message}</h1>
