<#include "confirm.ftl">
