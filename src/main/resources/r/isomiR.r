# isomiRs: bar plot of the second column by the first. Rscript isomiR.r <input.tsv> <output.png>
args <- commandArgs(trailingOnly = TRUE)
d <- read.delim(args[1])
png(args[2])
barplot(d[[2]], names.arg = d[[1]], ylab = names(d)[2], main = "isomiRs", las = 2)
invisible(dev.off())
